package com.veltatia.workout.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.InputStream;

public class GifView extends ImageView {

	private long movieStartTime;
	private Movie movie;

	private final int REFRESH = 100;

	private InputStream is = null;
	private boolean isInitialized = false;
	private int positionX = 0;
	private int positionY = 0;

	private int currentFrame;
	private boolean loop;
	private int[] frames;
	
	private int numFrames;
	
	private long currentTime;

	public GifView(Context context) {
		super(context);
		is = null;
		isInitialized = false;
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		is = null;
		isInitialized = false;
	}

	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		is = null;
		isInitialized = false;
	}

	public boolean init(InputStream is) {
		this.is = is;
		this.movie = Movie.decodeStream(is);
		isInitialized = true;
		loop = true;
		numFrames = 3;
		return movie != null;
	}

	public void init(boolean loop, int... frames) {
		isInitialized = true;
		this.frames = frames;
		currentFrame = 0;
		this.loop = loop;
		// frames needs at least one resource id; an empty array throws here.
		setImageResource(frames[0]);
		postInvalidate();
		// Starts the redraw loop; the task reposts itself every REFRESH ms so the time-based frame
		// keeps advancing. The loop of an earlier init is removed first, so only one runs.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, REFRESH);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Frames are drawn only after init with frames; a view initialized with a stream has none.
		if (isInitialized && frames != null) {
			// Without looping, the shown frame is the one chosen by setFrame or nextFrame.
			if (!loop) {
				setImageResource(frames[currentFrame]);
				super.onDraw(canvas);
				return;
			}
			long now = SystemClock.uptimeMillis();
			// The first draw fixes the start time, so the cycle begins at frames[0].
			if (movieStartTime == 0) {
				movieStartTime = now;
			}
			// one frame per second, cycling through all frames
			int relTime = (int) ((now - movieStartTime) % (frames.length * 1000)) / 1000;
			setImageResource(frames[relTime]);
			super.onDraw(canvas);
		}
		super.onDraw(canvas);
	}
	
	
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (isInitialized) {
			if (movie == null) {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			} else {
				int widthMode = MeasureSpec.getMode(widthMeasureSpec);
				int heightMode = MeasureSpec.getMode(heightMeasureSpec);
				int widthSize = MeasureSpec.getSize(widthMeasureSpec);
				int heightSize = MeasureSpec.getSize(heightMeasureSpec);

				if (widthMode == MeasureSpec.UNSPECIFIED) {
					widthSize = movie.width();
				}
				// Centering offset; negative when the given size is smaller than the movie.
				positionX = (widthSize - movie.width()) / 2;

				if (heightMode == MeasureSpec.UNSPECIFIED) {
					heightSize = movie.height();
				}
				positionY = (heightSize - movie.height()) / 2;

				setMeasuredDimension(widthSize, heightSize);
			}
		} else {
			// Before any init the view takes no space.
			setMeasuredDimension(0, 0);
		}
	}

	public void setFrame(int frame) {
		currentFrame = frame;
	}

	public void nextFrame() {
		if (currentFrame < frames.length - 1) {
			currentFrame++;
		} else {
			currentFrame = 0;
		}
	}

	public void setLoop(boolean loop) {
		this.loop = loop;
	}

	private Handler mHandler = new Handler();
	
	// redraws the view periodically
	private Runnable mUpdateTimeTask = new Runnable() {
		public void run() {
			postInvalidate();
			mHandler.postDelayed(this, REFRESH);
		}
	};

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Starts again the redraw loop that onDetachedFromWindow stopped.
		if (frames != null) {
			mHandler.removeCallbacks(mUpdateTimeTask);
			mHandler.postDelayed(mUpdateTimeTask, REFRESH);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the redraw loop, so a view off the window is neither kept alive nor redrawn.
		mHandler.removeCallbacks(mUpdateTimeTask);
		super.onDetachedFromWindow();
	}
}
