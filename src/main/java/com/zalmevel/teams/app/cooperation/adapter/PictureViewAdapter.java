/*
 * Pages through attachment images in a ViewPager. Each image loads from a local attachment file
 * when one exists, and otherwise from a server URL for the small size. Page views are recycled:
 * destroyItem parks a view in a cache, and instantiateItem takes from it before inflating. Long
 * presses, taps and the first pre-draw of each page are reported to an OnPictureClickListener with
 * the page position. setAttachmentList must be called before any page is built, and that list must
 * hold at least as many entries as the Uri list that sets the page count.
 */
package com.zalmevel.teams.app.cooperation.adapter;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zalmevel.teams.app.cooperation.Listener.OnPictureClickListener;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.custom.fresco.FrescoView;
import com.zalmevel.teams.app.cooperation.net.APIConstans;
import com.zalmevel.teams.app.cooperation.photoview.PhotoView;
import com.zalmevel.teams.app.cooperation.photoview.PhotoViewAttacher;
import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;

public class PictureViewAdapter extends PagerAdapter {
    private OnPictureClickListener listener;
    private View currentView;

    // 添加子view的数量
    private int mChildCount = 0;

    /**
     * Views removed from the pager are reused first-in, first-out; each keeps its ViewHolder in
     * its tag.
     */
    private LinkedList<View> mViewCache = null;

    private ArrayList<Uri> mUris;

    private ArrayList<Attachment> mAttachmentList;

    /**
     * The Uris are copied into a new list, so later changes to the caller's list do not alter the
     * page count.
     */
    public PictureViewAdapter(ArrayList<Uri> uris) {
        mUris = new ArrayList<>();
        mUris.clear();
        if (uris != null)
            mUris.addAll(uris);
        mViewCache = new LinkedList<View>();
    }

    public void setAttachmentList(ArrayList<Attachment> list){
        this.mAttachmentList = list;
    }

    @Override
    public int getCount() {
        return mUris.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view;
        final ViewHolder holder;
        if (mViewCache.size() == 0) {
            view = LayoutInflater.from(container.getContext()).inflate(R.layout.sch_layout_viewpager_photo_pick, null);
            holder = new ViewHolder();
            holder.photoView = (PhotoView) view.findViewById(R.id.sch_photo_view);
            view.setTag(holder);
        } else {
            view = mViewCache.removeFirst();
            holder = (ViewHolder) view.getTag();
        }
        Attachment attachment = mAttachmentList.get(position);
        File attachmentFile = AppUtils.getAttachmentFile(container.getContext(), attachment.getId());
        if (attachmentFile.exists()){
            FrescoView.displayImage(holder.photoView, attachmentFile.toURI().toString(), container.getContext());
        }else{
            String attachmentUrl = APIConstans.getAttachmentUrl(attachment.getId() + "", "small");
            FrescoView.displayImage(holder.photoView, attachmentUrl, container.getContext());
        }

        // Listeners are set again on every instantiate because a reused view still carries the
        // ones bound to its previous position.
        holder.photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null)
                    listener.onPictureLongClickListener(position);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        holder.photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                if (listener != null)
                    listener.onMyPhotoTap(position, view, x, y, false);
            }
        });
        holder.photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                if (listener != null)
                    listener.onMyPhotoTap(position, view, x, y, false);
            }
        });
        // The listener removes itself on the first pre-draw, so onViewTreeObserver fires once per
        // instantiated page; returning true lets that draw proceed.
        holder.photoView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                holder.photoView.getViewTreeObserver().removeOnPreDrawListener(this);
                if (listener != null)
                    listener.onViewTreeObserver();
                return true;
            }
        });
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        mViewCache.add(view);
    }

    @Override
    public void notifyDataSetChanged() {
        // Records how many pages exist so the following getItemPosition calls can mark each of
        // them as changed.
        this.mChildCount = getCount();
        super.notifyDataSetChanged();
    }
    @Override
    public int getItemPosition(Object object) {
        // For the first mChildCount calls after notifyDataSetChanged, this returns POSITION_NONE,
        // which makes the ViewPager destroy and recreate those pages. With 3 pages, three calls
        // return NONE and later calls fall back to the default.
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Keeps the page the ViewPager reports as primary, so getCurrentView returns the one on
        // screen.
        this.currentView = (View) object;
    }

    public void setOnPictureClickListener(OnPictureClickListener listener) {
        this.listener = listener;
    }

    public class ViewHolder {

        public PhotoView photoView;

    }

    public View getCurrentView() {
        return currentView;
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
