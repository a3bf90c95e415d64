/*
 * A GridView whose items are rearranged by long press and drag, and moved to a linked source grid
 * by a tap. The press point is recorded on ACTION_DOWN; a long click then snapshots the item under
 * it and shows the copy as a floating window through WindowManager. While that window exists,
 * onTouchEvent sends moves to onDrag, which moves the copy, highlights the item under the finger
 * and scrolls near the edges, and sends the release to onDrop, which swaps the dragged and target
 * items in the DragGridAdapter.
 */
package com.prirevio.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.prirevio.R;
import com.prirevio.adapter.DragGridAdapter;
import com.prirevio.core.App;
import com.prirevio.data.BundleVO;
import com.utils.LogUtil;

/**
 * 拖动GridView
 * 
 */
public class DragGridView extends GridView implements AdapterView.OnItemLongClickListener,AdapterView.OnItemClickListener{

	private final static String TAG = "GragGridView";//用于调试它的log的

	private int dragPosition;		//正在拖拽的item的项
	private int dragSrcPosition;	//拖拽之前的项
	/**
	 * Position last highlighted by onDrag; reset to -1 at drag start so the first move always
	 * repaints the frames.
	 */
	private int beforeRollPosition = -1;
	//记录点击的项（相对于屏幕以及取之后的位置计算）
	private int dragPointX;    		//在当前数据项中的位置
	/**
	 * dragPointX and dragPointY are the press point's offset inside the grabbed item, so the copy
	 * keeps the same spot under the finger.
	 */
	private int dragPointY;    		//在当前数据项中的位置
	private int dragOffsetX;    	//当前视图与屏幕的距离
	private int dragOffsetY;    	//当前视图与屏幕的距离
	private float tempHideAlpha = 0.3f; //被拖动项的透明度
	private float tempShowAlpha = 1.0f; //正常返回被拖动项的透明度
	private int tempFastDuration = 100; //快速过渡的时间
	private int tempNormalDuration = 300; //正常过渡的时间
	private WindowManager windowManager;       //移动用的视图控制器
	private WindowManager.LayoutParams windowParams;   //被拖动的view的视图控制器参数

	private ImageView dragImageView;     //被拖动的view的截屏影像视图
	/**
	 * Set at drag start; a move above upScrollBounce or below downScrollBounce scrolls the grid.
	 */
	private int upScrollBounce;  //滚动边缘判断
	private int downScrollBounce;//滚动边缘判断
	private float touchX,touchY;
	private float rawX,rawY;

	//adapter同步用
	private DragGridView mSource;

	public DragGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setOnItemClickListener(this);
		this.setOnItemLongClickListener(this);
	}

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOnItemClickListener(this);
		this.setOnItemLongClickListener(this);
	}

	public DragGridView(Context context) {
		super(context);
		this.setOnItemClickListener(this);
		this.setOnItemLongClickListener(this);
	}

	//记录按下时的坐标,供长按拖拽使用
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {       
		// The long-click callback carries no coordinates, so onToggleDrag relies on the values
		// saved here.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {       
			touchX = ev.getX();
			touchY = ev.getY();
			rawX = ev.getRawX();
			rawY = ev.getRawY();   
		}       
		return super.onInterceptTouchEvent(ev);  
	}  

	/**
	 * 事件拖动,使用最近一次按下的坐标
	 */
	private boolean onToggleDrag() {
		boolean result = false;
		beforeRollPosition = -1;
		//创建拖拽项
		showAllGrid();
		//当前需要拖动的项
		final int x = (int)touchX;
		final int y = (int)touchY;
		// pointToPosition gives an adapter position; subtracting the first visible position gives
		// the child index, e.g. position 14 with first visible 12 is child 2.
		dragSrcPosition = dragPosition = pointToPosition(x, y);
		if (dragPosition != AdapterView.INVALID_POSITION){
			result = true;
			final ViewGroup item = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
			//避免确定点击的位置只在view范围内而不是整个屏幕
			dragPointX = x - item.getLeft();
			dragPointY = y - item.getTop();
			// Example: a press at view x 40 and raw x 140 gives dragOffsetX 100, so the window
			// sits at x - dragPointX + 100 in screen terms.
			dragOffsetX = (int) (rawX - x);
			dragOffsetY = (int) (rawY - y);
			Log.i(TAG,"[onInterceptTouchEvent] [x:"+x+",y:"+y+"]," +
					"[rawX:"+rawX+",rawY:"+rawY+"]");
			Log.i(TAG,"[onInterceptTouchEvent] [dragPointX:"+dragPointX+",dragPointY:"+dragPointY+"]," +
					"[dragOffsetX:"+dragOffsetX+",dragOffsetY:"+dragOffsetY+"]");
			//滚动判断小结
			upScrollBounce = Math.min(y, getHeight() / 4);
			downScrollBounce = Math.max(y, getHeight() * 3 / 4);
			//截屏判定
			item.destroyDrawingCache(); 
			item.setDrawingCacheEnabled(true); 
			//改变背景
			item.setBackgroundResource(R.drawable.shape_frame_dot_blue);
			Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());
			startDrag(bm, x, y); 
		}       
		return result;
	}
	
	private void displayDragWarning(String msg){
		Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
	}

	/**
	 * 拖拽开始
	 * @param bm 传入截图
	 * @param x 当前x坐标
	 * @param y 当前y坐标
	 */
	public void startDrag(Bitmap bm, int x, int y) {       
		// Removes any copy left from an earlier drag, so only one floating window exists.
		this.stopDrag();  
		windowParams = new WindowManager.LayoutParams();       
		windowParams.gravity = Gravity.TOP|Gravity.LEFT;      
		windowParams.x = x - dragPointX + dragOffsetX;       
		windowParams.y = y - dragPointY + dragOffsetY;        	        
		windowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;       
		windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;        
		// The window takes no focus or touches, so move and up events still reach this grid's
		// onTouchEvent.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE           
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON          
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;          
		windowParams.format = PixelFormat.TRANSLUCENT;       
		windowParams.windowAnimations = 0;        

		ImageView iv = new ImageView(getContext());       
		iv.setImageBitmap(bm);       
		windowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);       
		windowManager.addView(iv, windowParams);       
		dragImageView = iv;       
	}       

	/**
	 * 停止拖拽
	 */
	public void stopDrag() {       
		// Does nothing when no copy is shown; clearing dragImageView also ends the drag branch in
		// onTouchEvent.
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);       
			dragImageView = null;  
		}
	}  

	/**
	 * 显示所有非拖动项
	 */
	private void showAllGrid(){
		// Resets every visible child to the dark frame, removing all highlights left by a drag.
		for(int i=0;i<this.getChildCount();i++){
			View item = this.getChildAt(i);
			item.destroyDrawingCache();
			item.setBackgroundResource(R.drawable.shape_frame_dark);
			item.invalidate();
		}
	}

	/**
	 * 拖拽中
	 * @param x 当前x坐标
	 * @param y 当前y坐标
	 */
	public void onDrag(int x, int y) {             
		if (dragImageView != null) {          
			windowParams.alpha = 0.9f;        
			windowParams.x = x - dragPointX + dragOffsetX;         
			windowParams.y = y - dragPointY + dragOffsetY;          
			windowManager.updateViewLayout(dragImageView, windowParams);        
		}  
		// Moving onto a gap (INVALID_POSITION) also counts as a change, which clears all
		// highlights except the source item's.
		int tempPosition = pointToPosition(x,y); 
		if(beforeRollPosition!=tempPosition){
			beforeRollPosition = tempPosition;
			for(int i=0;i<this.getChildCount();i++){
				View item = this.getChildAt(i);
				// Child i shows adapter position i + getFirstVisiblePosition().
				if(i + getFirstVisiblePosition()==tempPosition){
					item.setBackgroundResource(R.drawable.shape_frame_dot_blue);
				}else if(i + getFirstVisiblePosition()!=dragSrcPosition){
					item.setBackgroundResource(R.drawable.shape_frame_dark);
				}
				item.invalidate();
			}
		}
		// A gap keeps the last valid target, so a drop there uses it.
		if(tempPosition != AdapterView.INVALID_POSITION){
			dragPosition = tempPosition;
		}
		// setSelection on the target scrolls it into view near the top or bottom edge.
		if(y<upScrollBounce||y>downScrollBounce){
			this.setSelection(dragPosition);
		}
	}  

	//移动开关
	@Override
	public boolean onTouchEvent(MotionEvent ev) {        
		// Drag handling runs only while a floating copy exists; otherwise events go to normal
		// GridView handling, including item clicks.
		if (dragImageView!= null && dragPosition != AdapterView.INVALID_POSITION) {        
			int action = ev.getAction();  
			switch (action) {         
			case MotionEvent.ACTION_UP:         
				int upX = (int)ev.getX();         
				int upY = (int)ev.getY();
				this.stopDrag();         
				this.onDrop(upX, upY);         
				break;         
			case MotionEvent.ACTION_MOVE:         
				int moveX = (int)ev.getX();         
				int moveY = (int)ev.getY();         
				this.onDrag(moveX, moveY);         
				break; 
			case MotionEvent.ACTION_CANCEL:
				// The gesture ends without a release: the floating image goes and nothing moves.
				this.stopDrag();
				showAllGrid();
				break;
			}         
			// Every event is consumed during a drag, so the grid neither scrolls nor clicks under
			// the copy.
			return true;         
		}         
		return super.onTouchEvent(ev);         
	}  


	/**
	 * 拖拽结束
	 * @param x 当前x坐标
	 * @param y 当前y坐标
	 */
	public void onDrop(int x, int y) {    
		int tempPosition = pointToPosition(x,y);  
		if(tempPosition != AdapterView.INVALID_POSITION){
			dragPosition = tempPosition;
		}
		//不处理，取消效果
		if(y<this.getChildAt(0).getTop()){
			dragPosition = dragSrcPosition;
		}else if(y>this.getChildAt(this.getChildCount()-1).getBottom() ||  
				(y>this.getChildAt(this.getChildCount()-1).getTop() && x>this.getChildAt(this.getChildCount()-1).getRight())){
			// 如果在最后一项之后释放,则将其放到最后一项
			dragPosition = getAdapter().getCount() -1;  
		}
		DragGridAdapter adapter = (DragGridAdapter)this.getAdapter();        
		//数据转换:交换拖拽项与目标项
		if(dragPosition!=dragSrcPosition 
				&& dragPosition > -1 && dragPosition < getAdapter().getCount()){
			BundleVO dragSrcItem = adapter.getItem(dragSrcPosition);
			BundleVO dragTargetItem = adapter.getItem(dragPosition);
			adapter.remove(dragSrcItem);
			adapter.insert(dragSrcItem, dragPosition);
			adapter.remove(dragTargetItem);
			adapter.insert(dragTargetItem, dragSrcPosition);
		}
		// Clears the drag highlights whether or not anything moved.
		showAllGrid();
	}
	
	/**
	 * 项点击时移到源列表中
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogUtil.debug(position, this);
		// Without a linked source grid, a tap only logs.
		if(this.getSource()!=null){
			BundleVO bundleVO = getDragGridAdapter().getItem(position);
			getDragGridAdapter().remove(bundleVO);
			getSource().getDragGridAdapter().add(bundleVO);
		}
	}

	/**
	 * 长按进入拖拽
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		LogUtil.debug("on item long click", this);
		//震动效果
		App.getInstance().longClickVibrate();
		// Starts the drag from the coordinates saved on the last ACTION_DOWN.
		this.onToggleDrag();
		return false;
	}

	/**
	 * 获取适配器,注意不要为空
	 */
	public DragGridAdapter getDragGridAdapter(){
		// Returns null when no adapter is set; any adapter other than a DragGridAdapter makes the
		// cast fail.
		return (DragGridAdapter)this.getAdapter();
	}

	/**
	 * The link is one-way; each grid needs its own setSource to send tapped items to the other.
	 */
	public void setSource(DragGridView source){
		this.mSource = source;
	}

	public DragGridView getSource(){
		return this.mSource;
	}
}
