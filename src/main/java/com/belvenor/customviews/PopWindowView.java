/*
 * An ImageView that the host moves and resizes by forwarding touch events to moveWithFinger and
 * scaleWithFinger, which change its frame directly through setFrame; onDraw adds a one-pixel black
 * border. Dragging shifts all four edges by the finger delta since the previous event; pinching
 * grows or shrinks the view by a fixed step per move event, whatever the size of the pinch.
 */
package com.belvenor.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class PopWindowView extends ImageView {
	/**
	 * Bounds captured once, and only by the single-argument constructor; the other constructors
	 * leave them at 0.
	 */
	int veryTop = 0;
	int verybottom = 0;
	int veryRight = 0;
	int veryLeft = 0;
	private float beforeLenght; //两触点距离  
	private float afterLenght; //两触点距离  
	private float beforeX;//变换前X
	private float afterX;//变换后X
	private float beforeY;//变换前Y
	private float afterY;//变换后Y
	private float scale=(float) 0.01;//缩放比例
	
	public PopWindowView(Context context) {
		super(context);
		veryTop = getTop();
		verybottom = getBottom();
		veryRight = getRight();
		veryLeft = getLeft();
	}
	public PopWindowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public PopWindowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	//移动
	private void setLocation(int w, int h) {
		this.setFrame(getLeft() + w, getTop() + h, getRight() + w,
				getBottom() + h);
	}
	//缩放
	private void setScale(float scale,int type) {
		if(type==0){//0是放大
			// Each side moves by scale times the size, truncated to int: with width 200 and scale
			// 0.01 the frame gains 2 px per side and becomes 204 wide; below a width of 100 the
			// step truncates to 0 and that axis stops changing.
			this.setFrame(getLeft()-(int)(getWidth()*scale),getTop()-(int)(getHeight()*scale),getRight()+(int)(getWidth()*scale),getBottom()+(int)(getHeight()*scale));
		}else{//缩小
			this.setFrame(getLeft()+(int)(getWidth()*scale),getTop()+(int)(getHeight()*scale),getRight()-(int)(getWidth()*scale),getBottom()-(int)(getHeight()*scale));
		}
		
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = canvas.getClipBounds();
		// Rect right and bottom are exclusive, so pulling them in by one keeps the stroke on the
		// last visible pixel row and column.
		rect.bottom--;
		rect.right--;
		Paint paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(rect, paint);
	}
	//拖动
	public void moveWithFinger(MotionEvent event){
		switch (event.getAction()) {//捕获触摸事件
		//手指压下屏幕
		case MotionEvent.ACTION_DOWN:
			beforeX = event.getX();
			beforeY = event.getY();
			break;
			//手指在屏幕上滑动
		case MotionEvent.ACTION_MOVE:
			afterX = event.getX(); 
			afterY = event.getY(); 
			setLocation((int)(afterX-beforeX),(int)(afterY-beforeY));
			// Storing the new position makes each move apply only the delta since the previous
			// event, not since the finger went down.
			beforeX = afterX; 
			beforeY = afterY; 
			break;
			//手指离开屏幕
		case MotionEvent.ACTION_UP:
			break;
		}
	}
	//拉伸
	public void scaleWithFinger(MotionEvent event){
		// 单指时没有第二个触点可读
		if (event.getPointerCount() < 2)
			return;
		float x = event.getX(1) - event.getX(0); 
		float y = event.getY(1) - event.getY(0); 
		switch (event.getAction()) {//捕获触摸事件
		//获取两触点的距离
		case MotionEvent.ACTION_DOWN:
			beforeLenght = (float) Math.sqrt(x * x + y * y);//计算两触点之间的距离
			break;
			//当用户移动其中一个手指时触发的事件
		case MotionEvent.ACTION_MOVE:
			afterLenght = (float) Math.sqrt(x * x + y * y);//两触点之间距离发生变化时的距离
			float gapLenght = afterLenght - beforeLenght;//前后两次触点间的距离变化量
			if (gapLenght == 0) {
				break;
			} else if (gapLenght > 0) {
					setScale(scale,0);
				
			} else {
					setScale(scale,1);
			}
			beforeLenght = afterLenght;//两触点相聚变化时，把当前触点间的距离记录为前位置移动距离
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if((getTop()<veryTop&&veryLeft<veryLeft))
				setFrame(veryLeft,veryTop,veryRight,verybottom);
			break;
		default:
			System.out.println("========="+event.getAction());
			break;
		}	
	}
	
}
