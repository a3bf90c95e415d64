/*
 * Stand-in for the Unity engine's com.unity3d.player.UnityPlayer (Unity Android player).
 * There is no engine here: UnitySendMessage only records each call in sentMessages, in order,
 * as {gameObject, method, argument}, so a test can read what the app sent to the Unity scene.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	public static final List<String[]> sentMessages = new ArrayList<String[]>();

	public static void UnitySendMessage(String obj, String method, String arg) {
		sentMessages.add(new String[] { obj, method, arg });
	}
}
