// Stand-in for the outside Umeng social SDK class com.umeng.socialize.controller.UMServiceFactory.
// Plain stand-in: hands out a service that signs in and shares nothing.
package com.umeng.socialize.controller;

public class UMServiceFactory {
	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService();
	}
}
