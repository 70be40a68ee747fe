/*
 * Shows picked images as a grid of ImageButtons inside this FrameLayout, each placed by its
 * margins, with a trailing empty slot that acts as the add button. mList holds one ItemHolder per
 * slot in display order. addImage fills a slot and then calls addEmpty, which appends a new empty
 * slot only when the last slot holds a live bitmap and the maximum count is not reached.
 * deleteItem removes a filled slot, recycles its bitmap and renumbers the later holders with
 * replacePosition, so their margins and tags match their new index. Clicks go to an
 * IImageItemListener with the slot index read from the button tag.
 */
package org.belsaria.pashanhu.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.common.utils.ScreenUtils;

/**
 * Title: 图片添加view<br>
 * Description: 图片添加view，按行排列图片按钮，最后一个为空的添加按钮<br>
 */
public class AddImageLayout extends FrameLayout {

  private Context                mContext;
  /**
   * Slots in display order. A holder's index equals its position here, and deleteItem keeps that
   * true by renumbering.
   */
  private ArrayList<ItemHolder>  mList = new ArrayList<>();
  private IImageItemListener     mListener;
  private int                    mMaxCount;
  private int                    mRowCount;
  private int                    mItemWidth;
  private int                    mItemHeight;
  private int                    mItemWidthSpacing;
  private int                    mItemHeightSpacing;

  public AddImageLayout(Context context) {
    super(context);
    mContext = context;
    addEmpty();
  }

  /**
   * Attributes are read before addEmpty because the first ItemHolder takes its size and margins
   * from these fields.
   */
  public AddImageLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    initSelfAttrs(attrs);
    addEmpty();
  }

  public AddImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    mContext = context;
    initSelfAttrs(attrs);
    addEmpty();
  }

  private void initSelfAttrs(AttributeSet attrs){
    TypedArray array = mContext.obtainStyledAttributes(attrs, R.styleable.AddImageLayout);
    // Defaults are 8 images, 4 per row, 160 px items and 21 px gaps. getDimension defaults are raw
    // pixels.
    mMaxCount = array.getInteger(R.styleable.AddImageLayout_ail1_maxCount, 8);
    mRowCount = array.getInteger(R.styleable.AddImageLayout_ail2_rowCount, 4);
    mItemWidth = (int) array.getDimension(R.styleable.AddImageLayout_ail3_itemWidth, 160.0f);
    mItemHeight = (int) array.getDimension(R.styleable.AddImageLayout_ail4_itemHeight, 160.0f);
    mItemWidthSpacing = (int) array.getDimension(R.styleable.AddImageLayout_ail5_itemWidthSpacing, 21.0f);
    mItemHeightSpacing = (int) array.getDimension(R.styleable.AddImageLayout_ail6_itemHeightSpacing, 21.0f);
    array.recycle();
  }

  /**
   * 在当前位置添加图片, 并生成下一个空的添加按钮, 如果添加图片的位置图片已添加,则重新替换
   *
   * @param index     图片的下标位置
   * @param imagePath 图片路径
   */
  public void addImage(int index, String imagePath) {
    if (index >= mList.size() || index < 0) {
      // 范围检测
      return;
    }

    ItemHolder item = mList.get(index);
    item.setImage(imagePath);

    // Adds the next empty slot only if the last slot now holds a bitmap and the count is below
    // mMaxCount. Refilling an earlier slot adds nothing, because addEmpty checks only the last
    // slot.
    addEmpty();
  }

  /**
   * 删除当前位置的图片, 并且将图片和相关监听去掉
   *
   * @param index 删除的下标
   */
  public void deleteItem(int index) {
    if (index >= mList.size() || index < 0) {
      // 范围检测
      return;
    }

    ItemHolder item = mList.get(index);

    // A slot whose bitmap is missing or was cleared by the garbage collector counts as empty and
    // is not deleted. This also leaves the trailing add slot in place.
    if (item.bitmapRef == null || item.bitmapRef.get() == null) {
      //图片不存在
      return;
    }

    removeView(item.imageButton);
    mList.remove(index);

    // 图片回收
    Bitmap bitmap = item.bitmapRef.get();
    bitmap.recycle();

    // 重新排列后面的图片位置
    for (int i = index; i < mList.size(); ++i) {
      item = mList.get(i);
      // Moves each later holder back one cell. With 4 per row, the holder at 4 moves to 3, from
      // the start of row two to the end of row one.
      item.replacePosition(i);
    }

    // When all slots were filled (for example 8 of 8), the deletion leaves the last slot with a
    // bitmap, so this appends an add slot. Otherwise the last slot is still empty and nothing is
    // added.
    addEmpty();
  }

  /**
   * 添加一个空的图片项
   */
  private void addEmpty() {
    int index = mList.size();
    if (index >= mMaxCount) {
      // 对比添加图片个数
      return;
    }

    // A new slot is created only when the current last slot holds a live bitmap, so repeated calls
    // do not stack empty slots.
    if (index > 0) {
      ItemHolder lastHolder = mList.get(index - 1);
      if (lastHolder.bitmapRef == null || lastHolder.bitmapRef.get() == null) {
        return;
      }
    }

    ItemHolder holder = new ItemHolder(
        index, null);
    mList.add(holder);
  }

  /**
   * 添加图片相关监听
   *
   * @param listener 监听
   */
  public void setItemHolderListener(IImageItemListener listener) {
    mListener = listener;
  }

  /**
   * 图片按钮持有类
   */
  public class ItemHolder {

    /**
     * 图片按钮
     */
    public ImageButton imageButton;
    /**
     * 布局位置
     */
    public FrameLayout.LayoutParams params;
    /**
     * 图片路径
     */
    public String imagePath;
    /**
     * 当前按钮的位置
     */
    public int index;
    /**
     * 图片引用 软 便于内存回收
     */
    public SoftReference<Bitmap> bitmapRef;

    public ItemHolder(int index, String imagePath) {
      this.index = index;
      this.imagePath = imagePath;

      // 初始化图片按钮
      imageButton = new ImageButton(mContext);
      params = new FrameLayout.LayoutParams(mItemWidth, mItemHeight);
      // The cell comes from the index: column is index % mRowCount and row is index / mRowCount.
      // With the defaults, index 5 sits at column 1, row 1, which gives left and top margins of
      // (160+21)*1 = 181 px.
      params.setMargins(
          (mItemWidth + mItemWidthSpacing) * (index % mRowCount),
          (mItemHeight + mItemHeightSpacing) * (index / mRowCount),
          0,
          0);
      imageButton.setBackgroundResource(R.drawable.bg_add_image_item);

      // 如果图片路径不为空, 则添加图片
      if (imagePath != null && !imagePath.isEmpty()) {
        setImage(imagePath);
      }

      imageButton.setLayoutParams(params);
      // The index is stored as the tag, and the listeners read the tag at click time, so they
      // report the updated position after replacePosition.
      imageButton.setTag(index);
      imageButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
      imageButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mListener != null) {
            int id = (int) v.getTag();
            mListener.onImageItemClick(id, v, mList);
          }
        }
      });

      imageButton.setOnLongClickListener(new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          if (mListener != null) {
            int id = (int) v.getTag();
            mListener.onImageItemLongClick(id, v, mList);
          }
          // Returning true consumes the long press, so a click is not delivered as well.
          return true;
        }
      });

      addView(imageButton);
    }

    public void setImage(String imagePath) {
      this.imagePath = imagePath;

      // Decodes scaled to the screen size. If decoding returns null, imagePath is still updated
      // but the previous bitmap reference and displayed image stay as they were.
      Bitmap bitmap = decodeBitmap(imagePath, ScreenUtils.getScreenWidth(mContext),
          ScreenUtils.getScreenHeight(mContext));
      if (bitmap != null) {
        // 添加软引用
        bitmapRef = new SoftReference<>(bitmap);
        // 控件显示
        imageButton.setImageBitmap(bitmap);
      }
    }

    public void replacePosition(int afterIndex) {
      index = afterIndex;
      params.setMargins(
          (mItemWidth + mItemWidthSpacing) * (index % mRowCount) ,
          (mItemHeight+mItemHeightSpacing) * (index / mRowCount),
          0,
          0);

      // The params are set again so the new margins take effect.
      imageButton.setLayoutParams(params);
      imageButton.setTag(index);
    }

    private Bitmap decodeBitmap(String path, int destWidth, int destHeight) {
      BitmapFactory.Options opt = new BitmapFactory.Options();
      opt.inJustDecodeBounds = true;
      // This first pass only fills outWidth and outHeight in opt and allocates no pixels.
      BitmapFactory.decodeFile(path, opt);

      // 获取原图片的宽和高
      int srcWidth = opt.outWidth;
      int srcHeight = opt.outHeight;
      // 计算缩放比
      int ratioW = Math.round((float) srcWidth / destWidth + 0.5f);
      int ratioH = Math.round((float) srcHeight / destHeight + 0.5f);
      // The larger ratio wins so that both sides fit, which is 4 in that example.
      opt.inSampleSize = ratioW > ratioH ? ratioW : ratioH;
      opt.inJustDecodeBounds = false;

      return BitmapFactory.decodeFile(path, opt);
    }
  }

  /**
   * 回收所有图片
   */
  public void recycleAllBitmap() {
    for (ItemHolder item : mList) {
      if (item.bitmapRef != null && item.bitmapRef.get() != null) {
        Bitmap bitmap = item.bitmapRef.get();
        // The drawable is cleared before recycling so the button does not draw a recycled bitmap.
        // With bitmapRef null, the slot then counts as empty for deleteItem and addEmpty.
        item.imageButton.setImageDrawable(null);
        bitmap.recycle();
        item.bitmapRef = null;
      }
    }
  }

  /**
   * 获取用户添加的图片项列表
   *
   * @return ItemHolder列表
   */
  public List<ItemHolder> getItemHolderList() {
    // Returns the live list, not a copy. The listeners receive this same list.
    return mList;
  }

  /**
   * 图片按钮监听类
   */
  public interface IImageItemListener {

    void onImageItemClick(int id, View view, List<ItemHolder> items);

    void onImageItemLongClick(int id, View view, List<ItemHolder> items);
  }
}
