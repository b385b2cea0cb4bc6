package com.tencent.imsdk.ext.message;

/** Stand-in for the Tencent IM SDK's TIMMessageDraft (a conversation's draft; the app never makes one). */
public class TIMMessageDraft {
}
