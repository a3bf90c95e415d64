// Stand-in for the outside Umeng social SDK class com.umeng.socialize.bean.MultiStatus.
// Plain stand-in: the app only receives it in listener callbacks.
package com.umeng.socialize.bean;

public class MultiStatus {
}
