// Stand-in for the outside Umeng social SDK enum com.umeng.socialize.controller.RequestType.
// Plain stand-in.
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
