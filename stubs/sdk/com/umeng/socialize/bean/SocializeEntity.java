// Stand-in for the outside Umeng social SDK class com.umeng.socialize.bean.SocializeEntity.
// Plain stand-in: the app only receives it in listener callbacks.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
