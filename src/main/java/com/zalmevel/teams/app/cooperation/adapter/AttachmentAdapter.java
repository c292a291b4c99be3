/*
 * Shows a mixed list of attachments as audio, image or file rows, turning domain Attachment
 * objects into AttachmentItem entries whose type code picks the row layout. The list is kept
 * grouped by type. idPositionMap mirrors each item's id to its current index so progress updates
 * can find a row without scanning, and each method that inserts, removes or reorders items
 * rewrites the map for the shifted range. Clicks, long clicks, deletes and downloads are forwarded
 * to an AttachmentListener by adapter position, while taps on audio rows with no local file go to
 * a separate play listener. Progress between 0 and 100 is drawn as a partial background fill
 * behind the row.
 */
package com.zalmevel.teams.app.cooperation.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.zalmevel.teams.app.cooperation.R;
import com.zalmevel.teams.app.cooperation.custom.CustomRecordPlayView;
import com.zalmevel.teams.app.cooperation.custom.fresco.FrescoView;
import com.zalmevel.teams.app.cooperation.customView.swipe_delete.SwipeDeleteLayout;
import com.zalmevel.teams.app.cooperation.filechoose.utils.FileUtils;
import com.zalmevel.teams.app.cooperation.net.APIConstans;
import com.zalmevel.teams.app.cooperation.utils.Utilty;
import com.zalmevel.teams.schedule.domain.Attachment;
import com.zalmevel.teams.schedule.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AttachmentAdapter extends BaseMultiItemQuickAdapter<AttachmentAdapter.AttachmentItem, BaseViewHolder> {

    private AttachmentListener mListener;

    /**
     * Adapter position of the image row whose menu was opened by a long click, or -1 when none.
     * The next image click rebinds that row, and rebinding hides the menu again.
     */
    private int blurPosition=-1;

    /**
     * Maps attachment id to list index. Entries go stale after any change to mData unless the
     * changing method rewrites them.
     */
    private LongSparseArray<Integer> idPositionMap=new LongSparseArray<>();

    /**
     * Orders by type number first, then by the id's decimal text, so ids compare as strings. For
     * example, id 12 sorts before id 9 because '1' comes before '9'.
     */
    private static Comparator<AttachmentItem> itemComparator=new Comparator<AttachmentItem>() {
        @Override
        public int compare(AttachmentItem o1, AttachmentItem o2) {
            if (o1.type!=o2.type){
                return o1.type-o2.type;
            }
            return String.valueOf(o1.id).compareTo(String.valueOf(o2.id));
        }
    };

    public void setOnClickPlayAudioViewListener(OnClickPlayAudioViewListener onClickPlayAudioView) {
        this.mOnClickPlayAudioView = onClickPlayAudioView;
    }

    /**
     * Receives taps on audio rows whose file is not stored locally. It may be null, in which case
     * such taps do nothing.
     */
    private OnClickPlayAudioViewListener mOnClickPlayAudioView ;

    public interface OnClickPlayAudioViewListener{
        void onClickAudiowView(CustomRecordPlayView playView,AttachmentItem item);
    }


    /**
     * Passing null lets the base adapter start from its own empty list. Audio and image rows get
     * their own layouts, and every other type, including unknown, shares the file row layout.
     */
    public AttachmentAdapter() {
        super(null);
        addItemType(AttachmentType.TYPE_AUDIO, R.layout.sch_view_audio_attachment);
        addItemType(AttachmentType.TYPE_IMAGE, R.layout.sch_view_image_attachment);
        addItemType(AttachmentType.TYPE_VIDEO, R.layout.sch_item_schedule_bottom_attachment);
        addItemType(AttachmentType.TYPE_WORD, R.layout.sch_item_schedule_bottom_attachment);
        addItemType(AttachmentType.TYPE_PPT, R.layout.sch_item_schedule_bottom_attachment);
        addItemType(AttachmentType.TYPE_XLS, R.layout.sch_item_schedule_bottom_attachment);
        addItemType(AttachmentType.TYPE_PDF, R.layout.sch_item_schedule_bottom_attachment);
        addItemType(AttachmentType.TYPE_TXT, R.layout.sch_item_schedule_bottom_attachment);
        addItemType(AttachmentType.TYPE_UNKNOWN, R.layout.sch_item_schedule_bottom_attachment);
    }


    /**
     * 新增附件
     */
    public void addAttachment(Attachment attachment) {
        AttachmentItem item = transformAttachment(attachment);
        int position = mData.size();
        // Finds the first item with a larger type number so the new item lands after all items of
        // its own type. For example, types [1,2,2,4] with a new type 2 stop at i=3, so the item is
        // inserted at index 3.
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i).type > item.type) {
                position = i;
                break;
            }
        }
        idPositionMap.put(item.id,position);
        if (position >= mData.size()) {
            mData.add(item);
        } else {
            mData.add(position, item);
        }
        // Every item after the insertion point moved down by one, so its map entry is rewritten.
        for (int i = position + 1; i < mData.size(); i++) {
            idPositionMap.put(mData.get(i).id, i);
        }
        notifyItemInserted(position);
        if (mListener != null) {
            // The count passed is the new total, including the item just added.
            mListener.onItemListChangeCallBack(mData == null ? 0 : mData.size());
        }
    }

    public void addNewAttachments(List<Attachment> attachments) {
        // Replaces the whole list. addAttachments then sorts it, notifies the view and rebuilds
        // the id map.
        mData.clear();
        addAttachments(attachments);
    }

    /**
     * 新增附件列表
     */
    public void addAttachments(List<Attachment> attachments) {
        // New items are appended and the whole list is re-sorted, so existing items can change
        // index. For that reason the map is cleared and rebuilt from scratch below instead of
        // being patched.
        mData.addAll(transformAttachments(attachments));
        Collections.sort(mData,itemComparator);
        notifyDataSetChanged();
        idPositionMap.clear();
        for (int i = 0; i < mData.size(); i++) {
            AttachmentItem item=mData.get(i);
            idPositionMap.put(item.id, i);
        }
        if (mListener != null) {
            mListener.onItemListChangeCallBack(mData == null ? 0 : mData.size());
        }
    }

    /**
     * 修改附件Id
     */
    public void updateAttachmentId(long oldId, long attachmentId) {
        // Scans the whole list instead of using the map and renames every item that carries oldId.
        // The item keeps its index; only its map key moves.
        for (int i = 0; i < mData.size(); i++) {
            AttachmentItem item = mData.get(i);
            if (item.id == oldId) {
                item.id = attachmentId;
                idPositionMap.remove(oldId);
                idPositionMap.put(attachmentId, i);
                notifyItemChanged(i);
            }
        }
    }

    public void updateUploadProgress(long attachmentId, int progress) {
        // An id with no map entry is ignored. The stored progress is drawn when the row rebinds.
        Integer itemPosition = idPositionMap.get(attachmentId);
        if (itemPosition != null) {
            AttachmentItem item = getItem(itemPosition);
            if (item != null) {
                item.progress=progress;
                notifyItemChanged(itemPosition);
            }
        }
    }


    /**
     * 更新数据
     */
    public void updateAttachment(long oldId,Attachment newAttachment){
        // For a known id the item is replaced at its old index under the new id. A changed type
        // does not move the item to its type group.
        Integer itemPosition=idPositionMap.get(oldId);
        if (itemPosition!=null){
            idPositionMap.remove(oldId);
            idPositionMap.put(newAttachment.getId(),itemPosition);
            mData.set(itemPosition,transformAttachment(newAttachment));
            notifyItemChanged(itemPosition);
        }else{
            // The size is read before the add, so it equals the index the appended item will get.
            idPositionMap.put(newAttachment.getId(),mData.size());
            mData.add(transformAttachment(newAttachment));
            notifyItemInserted(mData.size() - 1);
        }
    }

    @Override
    protected void convert(final BaseViewHolder helper, final AttachmentItem item) {

        if (item == null) {
            return;
        }
        final int type = item.type;

        // Local copy of the attachment, located by id. Whether it exists decides if images load
        // from disk and if audio plays directly.
        final File file = AppUtils.getAttachmentFile(mContext, item.id);

        final SwipeDeleteLayout swipeDeleteLayout = helper.getView(R.id.sch_swipe_delete_layout);
        // Swiping is switched off on every bind, whatever the row type.
        swipeDeleteLayout.setDeleteEnable(false);
        if (type == AttachmentType.TYPE_IMAGE) {
            final FrescoView frescoView = helper.getView(R.id.sch_fresco_imageview);
            if (file.exists()) {
                FrescoView.displayImage(frescoView, file.toURI().toString());
            } else {
                // Without a local file, the image is requested from the server's small-size
                // attachment URL.
                FrescoView.displayImage(frescoView, APIConstans.getAttachmentUrl(item.id + "", "small"));
            }
            // Each bind hides the long-click menu. That is why rebinding the row stored in
            // blurPosition closes its menu.
            helper.setVisible(R.id.sch_image_menu, false);
            swipeDeleteLayout.setSwipeListener(new SwipeDeleteLayout.SwipeListener() {
                @Override
                public void onSwipeOpen(SwipeDeleteLayout layout) {
                    frescoView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.sch_animation_xy_shake));
                }
            });
            frescoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebinding the row that showed the menu hides it before the click is
                    // forwarded.
                    if (blurPosition!=-1){
                        notifyItemChanged(blurPosition);
                        blurPosition=-1;
                    }
                    if (mListener!=null){
                        // The position is read when the click happens rather than at bind time, so
                        // it stays correct after items are inserted or removed.
                        mListener.onPhotoItemClick(v,helper.getAdapterPosition());
                    }

                }
            });

            frescoView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The menu opens only when a listener exists and returns true. The same value
                    // tells the view whether the long click was consumed.
                    boolean result=mListener!=null&&mListener.onImageLongClick(helper.getAdapterPosition(),v);
                    if (result){
                        helper.setVisible(R.id.sch_image_menu, true);
                        blurPosition=helper.getAdapterPosition();
                    }
                    return result;
                }
            });
            helper.setOnClickListener(R.id.sch_iv_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeDeleteLayout.close(true);
                    if (mListener != null) {
                        mListener.onDeleteItemClick(helper.getAdapterPosition());
                    }
                }
            });
            helper.setOnClickListener(R.id.sch_iv_modify, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeDeleteLayout.close(true);
                    if (mListener != null) {
                        mListener.onDownloadClick(helper.getAdapterPosition(), type);
                    }
                }
            });

        } else if (type == AttachmentType.TYPE_AUDIO) {
            final CustomRecordPlayView playView = helper.getView(R.id.sch_play_view);
            playView.setAttachmentItem(item);
            // The Uri is set even when the file is absent. The play callback checks existence at
            // tap time, so a file that was downloaded after binding plays directly.
            playView.setFile(Uri.fromFile(file));
            playView.setOnClickPlayViewListener(new CustomRecordPlayView.OnClickPlayViewListener() {
                @Override
                public void onClickPlay(CustomRecordPlayView playView) {
                    if(file.exists()){
                        playView.playOnAudio();
                    }else{
                        if (mOnClickPlayAudioView != null) {
                            mOnClickPlayAudioView.onClickAudiowView(playView,item);
                        }
                    }

                }
            });

            helper.setOnClickListener(R.id.sch_iv_modify, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeDeleteLayout.close(true);
                    if (mListener != null) {
                        mListener.onDownloadClick(helper.getAdapterPosition(), type);
                    }
                }
            });
            helper.setOnClickListener(R.id.sch_iv_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeDeleteLayout.close(true);
                    if (mListener != null) {
                        mListener.onDeleteItemClick(helper.getAdapterPosition());
                    }
                }
            });
        } else {
            helper.setText(R.id.sch_tv_attachment_title, item.name).setText(R.id.sch_tv_attachment_size, item.size);
            helper.setImageDrawable(R.id.sch_iv_attachment, getDrawableByType(mContext, type));
            helper.setOnClickListener(R.id.sch_iv_attachment, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the icon is routed through the row container's click so both views
                    // share one handler.
                    helper.getView(R.id.sch_rl_file_attachment).performClick();
                }
            });
            helper.setOnClickListener(R.id.sch_rl_file_attachment, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onFileClick(helper.getAdapterPosition());
                    }
                }
            });
            helper.setOnClickListener(R.id.sch_iv_download, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeDeleteLayout.close(true);
                    if (mListener != null) {
                        mListener.onDownloadClick(helper.getAdapterPosition(), type);
                    }
                }
            });
            helper.setOnClickListener(R.id.sch_iv_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swipeDeleteLayout.close(true);
                    if (mListener != null) {
                        // File rows report deletion through onFileDeleteClick, while image and
                        // audio rows use onDeleteItemClick.
                        mListener.onFileDeleteClick(helper.getAdapterPosition());
                    }
                }
            });
        }

        // Runs for every row type after the type-specific binding, so a recycled row at 0 or 100
        // loses any leftover fill.
        renderDownloadProgress(helper.itemView, item.progress);

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) helper.itemView.getLayoutParams();
        // Every row except the last gets an 8dp gap below it, and the last row gets none so the
        // list ends flush.
        if (helper.getAdapterPosition() < mData.size() - 1) {
            params.bottomMargin = Utilty.dp2px(mContext, 8);
        } else {
            params.bottomMargin = 0;
        }
    }


    public void notifyItemRemovedAndData(int position) {
        // Removes the item from both the data and the map, then renumbers the following items,
        // each of which moved up by one. List.remove throws for a position outside the list.
        AttachmentItem removed = mData.remove(position);
        idPositionMap.remove(removed.id);
        for (int i = position; i < mData.size(); i++) {
            idPositionMap.put(mData.get(i).id, i);
        }
        notifyItemRemoved(position);
        if (mListener != null) {
            mListener.onItemListChangeCallBack(mData == null ? 0 : mData.size());
        }
    }

    public static Drawable getDrawableByType(Context context, int type) {
        // Types without a case below (audio, image, video and unknown) keep this position icon.
        Drawable drawable = context.getResources().getDrawable(R.drawable.sch_ic_position);
        switch (type) {
            case AttachmentType.TYPE_WORD:
                drawable = context.getResources().getDrawable(R.drawable.sch_ic_word);
                break;
            case AttachmentType.TYPE_PPT:
                drawable = context.getResources().getDrawable(R.drawable.sch_ic_ppt);
                break;
            case AttachmentType.TYPE_XLS:
                drawable = context.getResources().getDrawable(R.drawable.sch_ic_excel);
                break;
            case AttachmentType.TYPE_TXT:
                drawable = context.getResources().getDrawable(R.drawable.sch_ic_txt);
                break;
            case AttachmentType.TYPE_PDF:
                drawable = context.getResources().getDrawable(R.drawable.sch_ic_pdf);
                break;
        }
        return drawable;
    }


    private void renderDownloadProgress(View itemView, int progress) {
        // Only values 1 to 99 draw a fill; 0, 100 and anything outside that range clear the
        // background.
        if (!(progress > 0 && progress < 100)) {
            itemView.setBackground(null);
            return;
        }
        ColorDrawable back = null;
        if (itemView.getBackground() != null) {
            // An existing background is reused through a cast, so the row background must be a
            // ColorDrawable or null when progress is drawn.
            back = (ColorDrawable) itemView.getBackground();
        } else {
            back = new ColorDrawable(mContext.getResources().getColor(R.color.sch_download_background));
        }
        // The width is proportional to progress. For example, a 300px-wide row at 40 gets bounds
        // 120px wide.
        back.setBounds(0, 0, itemView.getWidth() * progress / 100, itemView.getHeight());
        itemView.setBackground(back);
    }

    public void setAttachmentListener(AttachmentListener listener) {
        this.mListener = listener;
    }

    public static AttachmentItem transformAttachment(Attachment attachment) {
        // Maps the type string to a type code and formats the size as readable text through
        // FileUtils. Progress starts at 0, so no fill is drawn until an update arrives.
        return new AttachmentItem(attachment.getId(), getAttachmentType(attachment.getType()), attachment.getName(), FileUtils.getReadableFileSize(attachment.getSize()),attachment.getDuration());
    }

    public static List<AttachmentItem> transformAttachments(List<Attachment> attachments) {
        List<AttachmentItem> items = new ArrayList<>();
        for (Attachment attachment : attachments) {
            items.add(transformAttachment(attachment));
        }
        return items;
    }

    /**
     * The numbers serve as both view types and sort order: audio rows come first, then images,
     * then the file types.
     */
    public interface AttachmentType {
        int TYPE_AUDIO = 1;
        int TYPE_IMAGE = 2;
        int TYPE_VIDEO = 3;
        int TYPE_WORD = 4;
        int TYPE_PPT = 5;
        int TYPE_XLS = 6;
        int TYPE_TXT = 7;
        int TYPE_PDF = 8;
        int TYPE_UNKNOWN = 9;
    }

    /**
     * Matching is case-insensitive by substring, and the first match in the order below wins. For
     * example, "image/png" gives TYPE_IMAGE, "application/pdf" gives TYPE_PDF and
     * "application/msword" gives TYPE_WORD. Null or empty text gives TYPE_UNKNOWN.
     */
    public static int getAttachmentType(String type) {
        if (TextUtils.isEmpty(type)) {
            return AttachmentType.TYPE_UNKNOWN;
        } else if (type.toLowerCase().contains("image")) {
            return AttachmentType.TYPE_IMAGE;
        } else if (type.toLowerCase().contains("audio")) {
            return AttachmentType.TYPE_AUDIO;
        } else if (type.toLowerCase().contains("video")) {
            return AttachmentType.TYPE_VIDEO;
        } else if (type.toLowerCase().contains("ppt")) {
            return AttachmentType.TYPE_PPT;
        } else if (type.toLowerCase().contains("xls")) {
            return AttachmentType.TYPE_XLS;
        } else if (type.toLowerCase().contains("txt")) {
            return AttachmentType.TYPE_TXT;
        } else if (type.toLowerCase().contains("pdf")) {
            return AttachmentType.TYPE_PDF;
        } else if (type.toLowerCase().contains("word")) {
            return AttachmentType.TYPE_WORD;
        } else {
            return AttachmentType.TYPE_UNKNOWN;
        }
    }

    /**
     * Positions passed to these callbacks are adapter positions read when the click happens.
     */
    public interface AttachmentListener {
        void onDeleteItemClick(int position);

        void onDownloadClick(int position, int type);

        void onPhotoItemClick(View itemView,int position);

        void onFileClick(int position);

        void onFileDeleteClick(int position);

        /**
         * Called with the item count after addAttachment, addAttachments and
         * notifyItemRemovedAndData. The update methods do not call it.
         */
        void onItemListChangeCallBack(int remindCount);

        /**
         * Returning true shows the image row's menu and records the row in blurPosition.
         */
        boolean onImageLongClick(int position, View itemView);
    }

    private boolean showProgress(int progress) {
        return progress > 0 && progress <= 100;
    }


    /**
     * Mutable row model. type doubles as the view type, id is the map key, and progress is written
     * in place by updateUploadProgress.
     */
    public static class AttachmentItem implements MultiItemEntity{

        public long id;
        public int type;
        public String name;
        public String size;
        public int progress;
        /**
         * Set by transformAttachment; the four-argument constructor leaves it null.
         */
        public String duration;

        public AttachmentItem(long id, int type, String name, String size) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.size = size;
        }


        public AttachmentItem(long id, int type, String name, String size,String duration) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.size = size;
            this.duration = duration;
        }

        @Override
        public int getItemType() {
            return type;
        }
    }

}
