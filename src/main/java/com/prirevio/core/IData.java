/*
 * Contract for objects that hold data and can be told to refresh, with no argument or with an
 * action code, an object, a Bundle or a Message.
 */
package com.prirevio.core;

import android.os.Bundle;
import android.os.Message;

public interface IData {

	public void setData(Object obj);

	public Object getData();

	public void notifyData();

	public void notifyData(int action);
	
	public void notifyData(Object data);
	
	public void notifyData(Bundle data);
	
	public void notifyData(Message msg);
}
