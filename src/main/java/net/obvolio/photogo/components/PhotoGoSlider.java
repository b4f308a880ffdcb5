/*
 * Shows a paged carousel of StoreItem pages with a circle indicator and a title that follows the
 * selected page. setData stores the list and rebuilds the whole view, so setSubscriber must be
 * called before it to take effect. Subscriber mode hides the title and indicator and pads the
 * pager on both sides. Taps on a page or on the indicator pass the current item to the
 * SliderClickListener. While the view is attached, a timer advances the page, and the indicator's
 * page listener keeps that advance in step with manual swipes.
 */
package net.obvolio.photogo.components;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.obvolio.photogo.R;
import net.obvolio.photogo.adapter.SliderAdapter;
import net.obvolio.photogo.app.StoreItem;

public class PhotoGoSlider extends RelativeLayout implements View.OnClickListener {

    private ViewPager viewPager;
    private ArrayList<StoreItem> items;
    private TextView titleView;

    /**
     * Set on ACTION_DOWN and cleared on ACTION_MOVE, so an ACTION_UP counts as a tap only when no
     * move came in between.
     */
    private Boolean touching = false;

    /**
     * Index of the page the next auto-advance tick will show.
     */
    private int currentPosition = 0;
    private SliderClickListener clickListener;
    private int pageCount = 0;

    /**
     * Created with the constructing thread's looper; the timer thread posts here so the pager is
     * changed on that thread.
     */
    private final Handler handler = new Handler();
    private Runnable pageRunnable;
    private Timer timer;

    private Boolean subscriber = false;

    public PhotoGoSlider(Context context) {
        super(context);
    }

    public PhotoGoSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoGoSlider(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSubscriber(Boolean set) {
        subscriber = set;
    }

    public void setOnClickSliderListener(SliderClickListener listener) {
        clickListener = listener;
    }

    public void setData(ArrayList<StoreItem> items) {
        this.items = items;
        setupViews();
    }

    private void setupViews() {
        // Clearing first keeps a repeated setData from stacking a second inflated layout.
        removeAllViews();
        View view = inflate(getContext(), R.layout.sliderlayout, this);
        viewPager = (ViewPager) view.findViewById(R.id.SliderPager);
        titleView = (TextView) view.findViewById(R.id.SliderTitle);
        titleView.setTextColor(getResources().getColor(R.color.ms_white));
        if (subscriber) {
            titleView.setVisibility(INVISIBLE);
        }

        if (items.size() > 0) {
            StoreItem item = items.get(0);
            titleView.setText(item.getTitle());
        }
        viewPager.setAdapter(new SliderAdapter(this.getContext(), this.items));
        // With clipping off, neighbouring pages draw into the padding. In subscriber mode they
        // peek from both sides; otherwise they peek from the right only.
        viewPager.setClipToPadding(false);
        if (subscriber) {
            viewPager.setPadding(100, 0, 100, 0);
            viewPager.setPageMargin(16);
        } else {
            viewPager.setPadding(0, 0, 75, 0);
            viewPager.setPageMargin(32);
        }
        try {
            viewPager.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN)
                        touching = true;
                    if (event.getAction() == MotionEvent.ACTION_MOVE)
                        touching = false;
                    // Only a tap is consumed; other events return false so the pager can still
                    // scroll.
                    if (event.getAction() == MotionEvent.ACTION_UP && touching) {
                        touching = false;
                        int position = viewPager.getCurrentItem();
                        StoreItem item = items.get(position);
                        if (clickListener != null) {
                            clickListener.onSliderClick(v, item);
                        }
                        return true;
                    }
                    return false;
                }
            });
        } catch (Exception ex) {
            Log.d("PhotoGoSlider", "init() returned: " + ex.getMessage());
        }

        CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
        indicator.setFillColor(getResources().getColor(R.color.ms_gray));
        indicator.setStrokeColor(getResources().getColor(R.color.PosterColor));
        indicator.setViewPager(viewPager);
        float density = getResources().getDisplayMetrics().density;
        // The radius is 5 dp converted to pixels, e.g. 10 px at density 2.0.
        indicator.setRadius(5 * density);
        if (subscriber) {
            indicator.setVisibility(INVISIBLE);
        }

        indicator.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int position = viewPager.getCurrentItem();
                    StoreItem item = items.get(position);
                    if (clickListener != null) {
                        clickListener.onSliderClick(v, item);
                    }
                    return true;
                }
                return false;
            }
        });

        pageCount = items.size();

        // Auto-advance the pages, wrapping around after the last one, while the slider is attached
        pageRunnable = new Runnable() {
            @Override
            public void run() {
                // With three items the ticks show pages 0, 1 and 2. currentPosition then reaches
                // 3, equals pageCount, and wraps to 0.
                if (currentPosition == pageCount) {
                    currentPosition = 0;
                }
                viewPager.setCurrentItem(currentPosition++, true);
            }
        };

        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // After a swipe to page 1, currentPosition becomes 2, so the next tick moves on to
                // page 2 rather than back.
                currentPosition = i + 1;
                StoreItem item = items.get(i);
                titleView.setText(item.getTitle());
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(pageRunnable);
            }
        }, 2000, 3000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each attach makes a new Timer. Cancelling it and dropping any queued runnable stops page
        // changes while the view is detached.
        timer.cancel();
        handler.removeCallbacks(pageRunnable);
    }

    @Override
    public void onClick(View view) {
        // Shows a toast, then forwards the current page's item like a tap does.
        Toast.makeText(this.getContext(), "Slider click", Toast.LENGTH_LONG).show();
        int position = viewPager.getCurrentItem();
        StoreItem item = items.get(position);
        if (clickListener != null) {
            clickListener.onSliderClick(view, item);
        }
    }

    public interface SliderClickListener {
        void onSliderClick(View view, StoreItem item);
    }
}
