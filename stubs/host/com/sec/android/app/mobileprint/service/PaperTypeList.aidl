// Stand-in for the host print app's interface (outside code): only what the plug-in and the example host use.
package com.sec.android.app.mobileprint.service;

parcelable PaperTypeList;
