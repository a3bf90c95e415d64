/*
 * Listener contract for target found and lost with an ITarget, camera start and stop, IARObject
 * load progress as an int and completion, and errors as text.
 */
package com.drasalio.arplifyshowcase.event;

import com.drasalio.arplifyshowcase.bean.IARObject;
import com.drasalio.arplifyshowcase.bean.ITarget;

public interface EventArplify {
	
	public void Event_TargetFound(ITarget mTarget);
	
	public void Event_TargetLost(ITarget mTarget);
	
	public void Event_CameraStarted();
	
	public void Event_CameraStopped();
	
	public void Event_ARObjectLoadProgress(IARObject mIARObject,int percent);
	
	public void Event_ARObjectLoadCompleted(IARObject mIARObject);
	
	public void Event_Error(String message);

}
