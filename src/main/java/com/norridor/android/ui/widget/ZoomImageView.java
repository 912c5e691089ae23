/*
 * Shows an image through one Matrix that pinch zoom, double tap and dragging all change and then
 * apply with setImageMatrix. On the first global layout with a drawable and a non-zero size,
 * onGlobalLayout fits and centres the image and sets the fit, minimum and maximum scales; setting
 * a new image calls resetZoom so this runs again. onTouch passes events to the tap detector first,
 * sends multi-finger events to the scale detector, drags using the average of all pointers, and on
 * release returns the scale to between fit and maximum. It also asks the parent not to intercept
 * while an enlarged image is away from its side edges.
 */
package com.norridor.android.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

public class ZoomImageView extends ImageView implements ScaleGestureDetector.OnScaleGestureListener, android.view.View.OnTouchListener,
		ViewTreeObserver.OnGlobalLayoutListener
{
	// 用于缩放的matrix
	private Matrix drawMatrix;
	
	// 捕获缩放的对象
	private ScaleGestureDetector mScaleGestureDetector;
	
	private GestureDetector mGestureDetector;
	
	/**
	 * Minimum pointer travel in pixels before a move counts as a drag.
	 */
	private int mTouchSlop;
	
	// 当图片不满屏幕宽或高时需要放大到全屏，这是这个放大的缩放值
	private float mFitScale;
	
	private float mMinScale;
	
	private float mMaxScale;
	
	// 图片是否初始化显示
	private boolean laidOut;
	
	/**
	 * Pivot of the last zoom; ACTION_UP uses it when scaling back down to mMaxScale.
	 */
	private float focusX;
	
	private float focusY;
	
	private boolean dragging;
	
	/**
	 * Pointer count from the previous event; a change resets the drag reference so adding or
	 * lifting a finger does not make the image jump.
	 */
	private int lastPointerCount;
	
	private float lastCenterX;
	
	private float lastCenterY;
	
	/**
	 * Set on each drag step and read by clampTranslation, so only an axis on which the image is
	 * larger than the view is clamped.
	 */
	private boolean canScrollVertical;
	
	private boolean canScrollHorizontal;
	
	private OnClickListener clickListener;
	
	public ZoomImageView( Context context )
	{
		this( context, null );
	}
	
	public ZoomImageView( Context context, AttributeSet attrs )
	{
		this( context, attrs, 0 );
	}
	
	public ZoomImageView( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );

		drawMatrix = new Matrix();
		mScaleGestureDetector = new ScaleGestureDetector( context, this );
		mGestureDetector = new GestureDetector( context, new GestureDetector.SimpleOnGestureListener()
		{
			@Override
			public boolean onDoubleTap(MotionEvent event)
			{
				// Scales are not yet computed before the first layout, so the tap is consumed
				// without zooming.
				if ( !laidOut )
				{
					return true;
				}
				float viewX = event.getX();
				float viewY = event.getY();
				float scale = getScale();
				// Below maximum, zooms to mMaxScale around the tap, for example from 1.5 with a
				// maximum of 4 by a factor of 2.667; at or above maximum it returns to mFitScale.
				if (scale < mMaxScale)
				{
					float zoom = mMaxScale / scale;
					drawMatrix.postScale( zoom, zoom, viewX, viewY );
					centerImage();
					setImageMatrix(drawMatrix);
				}
				else
				{
					float zoom = mFitScale / scale;
					focusX = getWidth() / 2
							- getDrawable().getIntrinsicWidth() / 2;
					focusY = getHeight() / 2
							- getDrawable().getIntrinsicHeight() / 2;
					drawMatrix.postScale( zoom, zoom, focusX, focusY );
					centerImage();
					setImageMatrix(drawMatrix);
				}
				return true;
			}
			
			@Override
			public boolean onSingleTapConfirmed( MotionEvent event )
			{
				boolean consumed = false;
				if ( clickListener != null )
				{
					clickListener.onClick( ZoomImageView.this );
					consumed = true;
				}
				return consumed;
			}
		} );
		
		// 图片支持touch，用于拖动图片
		setOnTouchListener( this );
		
		mTouchSlop = ViewConfiguration.get( context ).getScaledTouchSlop();
	}

	private boolean exceedsTouchSlop( float dx, float dy )
	{
		double distance = Math.sqrt( ( dx * dx ) + ( dy * dy ) );
		return distance > mTouchSlop;
	}
	
	private void clampTranslation()
	{
		RectF rect = getMatrixRectF();
		float deltaX = 0, deltaY = 0;
		int width = getWidth();
		int height = getHeight();

		// When both edges on one axis show a gap, the later check wins, so the bottom or right
		// edge is pulled in.
		if ( rect.top > 0 && canScrollVertical )
		{
			deltaY = -rect.top;
		}
		if ( rect.bottom < height && canScrollVertical )
		{
			deltaY = height - rect.bottom;
		}
		if ( rect.left > 0 && canScrollHorizontal )
		{
			deltaX = -rect.left;
		}
		if ( rect.right < width && canScrollHorizontal )
		{
			deltaX = width - rect.right;
		}

		drawMatrix.postTranslate( deltaX, deltaY );
		setImageMatrix(drawMatrix);
	}
	
	/**
	 * 当旋转缩放时，控制缩放大小使图片居中，即缩放后图片依然在屏幕中间，不会出现太偏的情况
	 */
	private void centerImage()
	{
		RectF rect = getMatrixRectF();
		float deltaX = 0;
		float deltaY = 0;
		int width = getWidth();
		int height = getHeight();

		// 如果缩放后的图比屏幕还小，会出现空隙，要处理一下位置，不让图片到屏幕中心靠
		// 缩放后的图比原始的大时，则正常显示，不用对齐
		if ( rect.width() >= width )
		{
			if ( rect.left > 0 )
			{
				deltaX = -rect.left;
			}
			if ( rect.right < width )
			{
				deltaX = width - rect.right;
			}
		}
		if ( rect.height() >= height )
		{
			if ( rect.top > 0 )
			{
				deltaY = -rect.top;
			}
			if ( rect.bottom < height )
			{
				deltaY = height - rect.bottom;
			}
		}
		// An axis smaller than the view is centred: with width 1000 and an image spanning 100 to
		// 500, deltaX is 500 - 500 + 200 = 200, moving it to 300 to 700.
		if ( rect.width() < width )
		{
			deltaX = width / 2f - rect.right + rect.width() / 2f;
		}
		if ( rect.height() < height )
		{
			deltaY = height / 2f - rect.bottom + rect.height() / 2f;
		}

		drawMatrix.postTranslate( deltaX, deltaY );
		setImageMatrix( drawMatrix );
	}
	
	private RectF getMatrixRectF()
	{
		RectF rect = new RectF();
		Drawable d = getDrawable();
		if ( null != d )
		{
			rect.set( 0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight() );
			drawMatrix.mapRect( rect );
		}
		return rect;
	}
	
	// 得到当前的缩放值
	private float getScale()
	{
		float[] values = new float[9];
		drawMatrix.getValues( values );
		return values[Matrix.MSCALE_X];
	}
	
	public void resetZoom()
	{
		laidOut = false;
		setTag( null );
		// drawMatrix is still null if an ImageView constructor sets the image before this class
		// assigns it.
		if ( drawMatrix != null )
		{
			drawMatrix.reset();
		}
	}
	
	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		getViewTreeObserver().addOnGlobalLayoutListener( this );
	}
	
	@SuppressLint("NewApi")
    @Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// removeOnGlobalLayoutListener needs API 16, hence the lint suppression.
		getViewTreeObserver().removeOnGlobalLayoutListener( this );
	}

	@Override
	public void onGlobalLayout()
	{
		setScaleType( ScaleType.MATRIX );
		if ( getDrawable() != null && getWidth() != 0 && getHeight() != 0 && !laidOut )
		{
			int width = getWidth();
			int height = getHeight();
			int drawableHeight = getDrawable().getIntrinsicHeight();
			int drawableWidth = getDrawable().getIntrinsicWidth();

			// 图片初始缩放值
			if ( height * 1.0f / width >= drawableHeight * 1.0f / drawableWidth )
			{
				// 当图片比窗口宽矮时，要让窗口宽满，要放大
				mFitScale = 1;
				if ( drawableWidth > width && drawableHeight < height )
				{
					// 如果大图宽比窗口宽，而高比窗口矮，则需要缩小图片
					mFitScale = width * 1.0f / drawableWidth;
				}
				if ( drawableHeight > height && drawableWidth > width )
				{
					// 如果高比窗口高，宽也大于窗口宽，则缩小图片，保证整图显示
					mFitScale = Math.min( width * 1.0f / drawableWidth, height * 1.0f / drawableHeight );
				}
				if ( drawableHeight < height && drawableWidth < width )
				{
					// 如果高比窗口矮，宽也小于窗口宽，则放大图片，保证充满整个屏幕
					mFitScale = Math.min( width * 1.0f / drawableWidth, height * 1.0f / drawableHeight );
				}

				mMinScale = mFitScale * 3.0f / 4;
				mMaxScale = mMinScale * 4;

				// 当初始放大时，图片居中显示
				int dx = getWidth() / 2 - drawableWidth / 2;
				int dy = getHeight() / 2 - drawableHeight / 2;
				drawMatrix.postTranslate( dx, dy );
				drawMatrix.postScale( mFitScale, mFitScale, width / 2, height / 2 );
			}
			else
			{
				// 当图片比窗口高，要将宽缩放到充满窗口
				mFitScale = width * 1.0f / drawableWidth;
				mMaxScale = mFitScale * 4.0f / 3;
				mMinScale = mMaxScale / 4;
				drawMatrix.postScale( mFitScale, mFitScale, 0, 0 );
			}

			// 把缩放值设置给Matrix，图片才真正缩放
			setImageMatrix( drawMatrix );
			laidOut = true;
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.view.ScaleGestureDetector.OnScaleGestureListener#onScale(android.view.ScaleGestureDetector)
	 */
	@Override
	public boolean onScale( ScaleGestureDetector detector )
	{
		// 获取当前缩放值，外部矩阵
		float scaleFactor = detector.getScaleFactor();
		float currentScale = getScale();

		if ( getDrawable() == null || drawMatrix == null )
		{
			return true;
		}
		
		// Zooming in is never capped here, and ACTION_UP brings it back; zooming out is clamped,
		// for example 1.6 x 0.8 with a minimum of 1.5 becomes a factor of 0.9375.
		if ( scaleFactor > 1 || ( currentScale > mMinScale && scaleFactor < 1 ) )
		{
			// 如果缩放大于1，或者当前缩放值大于最小值时才允许缩小
			// 缩小时缩放值不能小于mMinScale
			if ( scaleFactor * currentScale < mMinScale )
			{
				scaleFactor = mMinScale / currentScale;
			}
			// detector.getFocusX(),detector.getFocusY()获取当前缩放的中点
			focusX = detector.getFocusX();
			focusY = detector.getFocusY();
			// postScale 是在原有基础上继续处理，为防止越缩越大，以中点为缩放基准
			drawMatrix.postScale( scaleFactor, scaleFactor, focusX, focusY );
			// 限定缩放中心在屏幕中心
			centerImage();
			// 位置定好后真正将Matrix设置到ImageView
			setImageMatrix( drawMatrix );
		}
		return true;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.view.ScaleGestureDetector.OnScaleGestureListener#onScaleBegin(android.view.ScaleGestureDetector)
	 */
	@Override
	public boolean onScaleBegin( ScaleGestureDetector detector )
	{
		return true;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see android.view.ScaleGestureDetector.OnScaleGestureListener#onScaleEnd(android.view.ScaleGestureDetector)
	 */
	@Override
	public void onScaleEnd( ScaleGestureDetector detector )
	{
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public boolean onTouch( View v, MotionEvent event )
	{
		// A handled double tap or confirmed single tap ends processing of this event.
		if ( mGestureDetector.onTouchEvent( event ) )
			return true;
		
		if ( event.getPointerCount() > 1 )
			mScaleGestureDetector.onTouchEvent( event );
		float x = 0, y = 0;
		final int pointerCount = event.getPointerCount();
		for ( int i = 0; i < pointerCount; i++ )
		{
			x += event.getX( i );
			y += event.getY( i );
		}
		x = x / pointerCount;
		y = y / pointerCount;
		
		if ( lastPointerCount != pointerCount )
		{
			dragging = false;
			lastCenterX = x;
			lastCenterY = y;
		}
		lastPointerCount = pointerCount;
		RectF rect;
		switch ( event.getAction() )
		{
			case MotionEvent.ACTION_DOWN:
				rect = getMatrixRectF();
				// When the image is larger than the view and neither side edge touches the view's
				// edge, the parent is asked not to intercept; at an edge the parent may take the
				// gesture.
				if ( ( rect.width() > getWidth() + 0.01f || rect.height() > getHeight() + 0.01f ) )
				{
					if ( rect.right == getWidth() || rect.left == 0 )
						break;
					try
					{
						ViewParent parent = getParent();
						parent.requestDisallowInterceptTouchEvent( true );
					}
					catch ( Exception e )
					{
					}
				}
				break;
			
			case MotionEvent.ACTION_UP:
				lastPointerCount = 0;
				float currentScale = getScale();
				// Above maximum, scales back around the last pivot; below fit, returns to
				// mFitScale and centres.
				if ( currentScale > mMaxScale )
				{
					float scale = mMaxScale / currentScale;
					drawMatrix.postScale( scale, scale, focusX, focusY );
					centerImage();
					setImageMatrix( drawMatrix );
				}
				else if ( currentScale < mFitScale )
				{
					float scale = mFitScale / currentScale;
					focusX = getWidth() / 2
							- getDrawable().getIntrinsicWidth() / 2;
					focusY = getHeight() / 2
							- getDrawable().getIntrinsicHeight() / 2;
					drawMatrix.postScale( scale, scale, focusX, focusY );
					centerImage();
					setImageMatrix( drawMatrix );
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				lastPointerCount = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				// 用户拖动图片与父窗口的逻辑处理
				float dx = x - lastCenterX;
				float dy = y - lastCenterY;
				
				// The reference point moves only while dragging, so the slop is measured against the
				// point where the reference was last reset, not against the previous event.
				if ( !dragging )
				{
					dragging = exceedsTouchSlop( dx, dy );
				}
				if ( dragging )
				{
					rect = getMatrixRectF();
					if ( getDrawable() != null )
					{
						canScrollVertical = true;
						canScrollHorizontal = true;
						// An axis on which the image fits the view gets no movement.
						if ( rect.width() <= getWidth() )
						{
							canScrollHorizontal = false;
							dx = 0;
						}
						if ( rect.height() <= getHeight() )
						{
							canScrollVertical = false;
							dy = 0;
						}
						// 如果缩放的图横向、纵向小于父窗口则不允许移动图片，只允许等比例缩放
						// 移动图片到最新触发的位置
						drawMatrix.postTranslate( dx, dy );
						// 当移动超过限制边界时移动图片，使图片还原到当前边界内
						clampTranslation();
						setImageMatrix( drawMatrix );
					}
				}
				// The reference point moves only during a drag, so until the slop is passed,
				// movement keeps adding up from where the pointer count last changed.
				if ( dragging )
				{
					lastCenterX = x;
					lastCenterY = y;
				}
				
				rect = getMatrixRectF();
				if ( ( rect.width() > getWidth() + 0.01f || rect.height() > getHeight() + 0.01f ) )
				{
					if ( rect.right == getWidth() || rect.left == 0 )
						break;
					try
					{
						ViewParent parent = getParent();
						parent.requestDisallowInterceptTouchEvent( true );
					}
					catch ( Exception e )
					{
					}
				}
				break;
			default:
				break;
		}
		// Every event is consumed, so the parent reacts only when it intercepts.
		return true;
	}

	@Override
	public void setImageBitmap( Bitmap bm )
	{
		resetZoom();
		super.setImageBitmap( bm );
	}

	@Override
	public void setImageDrawable( Drawable drawable )
	{
		resetZoom();
		super.setImageDrawable( drawable );
	}

	@Override
	public void setImageResource( int resId )
	{
		resetZoom();
		super.setImageResource( resId );
	}
	
	@Override
	public void setOnClickListener( OnClickListener l )
	{
		// The listener is not passed to View, so it runs only from onSingleTapConfirmed.
		clickListener = l;
	}
}
