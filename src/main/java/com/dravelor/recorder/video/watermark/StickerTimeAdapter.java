/*
 * Shows each sticker entry as a list row from the sticker-time item layout: the row image comes
 * from the shared StickerState instance for that entry, and the row's time selector receives the
 * same entry through setEditEmojiBean.
 */
package com.dravelor.recorder.video.watermark;

import com.dravelor.recorder.R;
import com.dravelor.recorder.base.AdapterListeners;
import com.dravelor.recorder.base.BaseViewHolder;
import com.dravelor.recorder.video.container.emoji.StickerState;
import com.dravelor.recorder.video.container.module.EmojiBean;
import com.dravelor.recorder.video.watermark.widget.StickerTimeSelector;

public class StickerTimeAdapter extends AdapterListeners<EmojiBean, BaseViewHolder> {

  public StickerTimeAdapter() {
    super(R.layout.item_sticker_time);
  }

  /**
   * Only forwards to the base class and changes nothing.
   */
  @Override
  public void addItem(EmojiBean emojiBean) {
    super.addItem(emojiBean);
  }

  /**
   * Runs for each row; the image is looked up through the StickerState singleton, so a row shows
   * whatever image that shared state holds for the entry at bind time.
   */
  @Override protected void bindViewHolder(BaseViewHolder holder, EmojiBean emoji) {
    holder.setImage(R.id.image, StickerState.getInstance().getImage(emoji));
    StickerTimeSelector timeSelector = holder.getView(R.id.time_selector);
    timeSelector.setEditEmojiBean(emoji);
  }
}
