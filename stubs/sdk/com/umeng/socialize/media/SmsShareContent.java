// Stand-in for the outside Umeng social SDK class com.umeng.socialize.media.SmsShareContent.
// Plain stand-in: the app only creates it.
package com.umeng.socialize.media;

public class SmsShareContent {
}
