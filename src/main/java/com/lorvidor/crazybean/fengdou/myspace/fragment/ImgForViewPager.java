/*
 * Shows a full-screen gallery of zoomable drawable resources with a row of dot indicators, and
 * hides the tab host and action bar while it is open. init builds one GestureImageView and one dot
 * for each resource id, then feeds the views to the activity's ViewPager through MyAdapter.
 * MyAdapter reports Integer.MAX_VALUE pages and picks the image for a page by its position modulo
 * the image count, so swiping wraps around. onPageSelected uses the same modulo to keep the dots
 * in step, and onDestroy shows the action bar again.
 */
package com.lorvidor.crazybean.fengdou.myspace.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.polites.android.GestureImageView;
import com.lorvidor.crazybean.R;
import com.lorvidor.crazybean.fengdou.util.SigmaFragment;

public class ImgForViewPager extends SigmaFragment implements ViewPager.OnPageChangeListener {
    /**
     * viewPager and viewGroup are looked up in the activity, not in this fragment's own view.
     */
    private ViewPager viewPager;
    /**
     * Resource ids in display order; imageViews and tipViews are built with the same length, so
     * they share indexes with it.
     */
    private int[] imgIdArray;
    private GestureImageView[] imageViews;
    private ImageView[] tipViews;
    private ViewGroup viewGroup;

    public ImgForViewPager() {
    }


    /**
     * Sets the field directly instead of through arguments; init copies it into the arguments
     * later.
     */
    public static ImgForViewPager newInstance(int[] imgIdArray) {
        ImgForViewPager ifvp = new ImgForViewPager();
        ifvp.imgIdArray = imgIdArray;
        return ifvp;
    }

    @Override
    protected void init(Bundle arguments, Bundle savedInstanceState) {
        hideTabHost();
        hidePageActionBar();
        // kept in the arguments too, which a page restored after process death gets back
        if (imgIdArray == null) {
            imgIdArray = arguments.getIntArray("imgIdArray");
        } else {
            arguments.putIntArray("imgIdArray", imgIdArray);
        }
        viewPager = (ViewPager) getActivity().findViewById(R.id.viewPager);

        viewGroup = (ViewGroup) getActivity().findViewById(R.id.viewGroup);

        // One 10 by 10 dot per image, with the first one focused to match the start page.
        tipViews = new ImageView[imgIdArray.length];
        for (int i = 0; i < tipViews.length; i++) {
            ImageView tipImageView = new ImageView(getContext());
            tipImageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
            tipViews[i] = tipImageView;
            if (i == 0) {
                tipViews[i].setImageResource(R.drawable.page_indicator_focused);
            } else {
                tipViews[i].setImageResource(R.drawable.page_indicator_unfocused);
            }
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            viewGroup.addView(tipImageView, layoutParams);
        }

        // The views are created once here and reused for every page, because the adapter never
        // makes new ones.
        imageViews = new GestureImageView[imgIdArray.length];
        for (int i = 0; i < imageViews.length; i++) {
            GestureImageView gestureImageView = new GestureImageView(getContext());
            gestureImageView.setImageResource(imgIdArray[i]);
            imageViews[i] = gestureImageView;
        }

        viewPager.setAdapter(new MyAdapter());
        // With 3 images, the start page set next is 300, and 300 % 3 = 0, the same index as the
        // dot focused above.
        viewPager.setOnPageChangeListener(this);
        // Start far from position 0 so the pager can be swiped in both directions
        viewPager.setCurrentItem(imageViews.length * 100);
    }

    @Override
    protected int getContainerView() {
        return R.layout.img_for_viewpager;

    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Turns the unbounded page index back into an image index; for example, page 301 with 3
        // images lights dot 1.
        setImageBackground(position % imageViews.length);
    }

    public class MyAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A practically endless count; both item methods choose the real view by position
            // modulo imageViews.length.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the view itself as its key, so comparing identity is enough.
            return view == obj;
        }


        /**
         * Many page positions share a small set of reused views, so removal goes by the image at
         * position modulo the count.
         */
        @Override
        public void destroyItem(View view, int position, Object o) {
            ((ViewPager) view).removeView(imageViews[position % imageViews
                    .length]);
        }

        @Override
        public Object instantiateItem(View view, int position) {
            View item=imageViews[position % imageViews.length];
            // with fewer images than pages held, a neighbouring page may still hold this view
            if (item.getParent() != null) {
                ((ViewGroup) item.getParent()).removeView(item);
            }

            // Each time the view is shown, a new listener replaces the old one; it only writes a
            // log line.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("xl", "xl:arrive -****************************here.");
                }
            });

            ((ViewPager) view).addView(imageViews[position % imageViews.length],
                    0);

            return item;
        }
    }

    /**
     * Focuses the one dot whose index equals selectedItem; an index out of range leaves every dot
     * unfocused.
     */
    private void setImageBackground(int selectedItem) {
        for (int i = 0; i < tipViews.length; i++) {
            if (i == selectedItem) {
                tipViews[i].setImageResource(R.drawable.page_indicator_focused);
            } else {
                tipViews[i]
                        .setImageResource(R.drawable.page_indicator_unfocused);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Brings back the action bar that init hid.
        showPageActionBar();
    }
}
