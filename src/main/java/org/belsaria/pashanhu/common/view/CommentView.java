/*
 * Overlay comment box for one topic. show() attaches it to the activity's content view and raises
 * the keyboard. hide(), or a tap on the translucent backdrop, detaches it. The send button checks
 * the login state first and sends logged-out users through refreshOrLogin. Otherwise it posts the
 * text via JMFApi.comment and reports success to ICommentViewListener. A lazily built emoji grid
 * inserts [::n::] markers at the cursor and tells the listener when it shows or hides. Static
 * helpers detect or remove CommentViews in an activity's content view.
 */
package org.belsaria.pashanhu.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.orhanobut.hawk.Hawk;
import com.umeng.analytics.MobclickAgent;

import im.ycz.zrouter.ZRouter;

import org.belsaria.pashanhu.JMFApplication;
import org.belsaria.pashanhu.R;
import org.belsaria.pashanhu.api.ExceptionAction;
import org.belsaria.pashanhu.api.JMFApi;
import org.belsaria.pashanhu.api.OAuthToken;
import org.belsaria.pashanhu.common.route.Nav;
import org.belsaria.pashanhu.common.utils.JMFUtils;
import org.belsaria.pashanhu.config.AppConfig;
import org.belsaria.pashanhu.data.Topic;

import hu.akarnokd.rxjava.interop.RxJavaInterop;

import io.reactivex.BackpressureStrategy;

import rx.Subscriber;
import rx.functions.Action1;

public class CommentView extends FrameLayout {

  private EditText mCommentEdt;
  private Button mCommentBtn;
  /**
   * show(), hide() and removeCommentView cast this to Activity, so the view must be created with
   * an Activity context.
   */
  private Context mContext;
  private ImageView mEmojiBtn;
  private GridView mEmojiGrid;
  private View mCommentView;
  /**
   * 评论目标文章
   */
  private String mTopicId;
  /**
   * 是否评论后自动隐藏
   */
  private boolean mbAutoHide;
  /**
   * 监听器
   */
  private ICommentViewListener mListener;

  public CommentView(Context context) {
    super(context);
    mContext = context;
    initView();
  }

  public CommentView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    initAttrs();
    initView();
  }

  public CommentView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mContext = context;
    initAttrs();
    initView();
  }

  public void show() {
    // Calling show() again while still attached would add a child that already has a parent, which
    // ViewGroup.addView rejects with an exception.
    ViewGroup container = (ViewGroup) ((Activity) mContext).getWindow().findViewById(android.R.id.content);
    container.addView(this);
    requestFocus();

    // Labels are recomputed on every show, so a login that happened since the last show is
    // reflected.
    refreshBtnState();
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        mCommentEdt.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
            Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mCommentEdt, 0);
      }
    };
    // Focus and the keyboard request are posted 500 ms after attaching, not applied immediately.
    mCommentEdt.postDelayed(runnable, 500);
  }

  public void hide() {
    InputMethodManager imm =
        (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    // The keyboard is dismissed while the field is still attached, so its window token is valid.
    imm.hideSoftInputFromWindow(mCommentEdt.getWindowToken(), 0);
    ViewGroup container = (ViewGroup) ((Activity) mContext).getWindow().findViewById(android.R.id.content);
    container.removeView(this);
  }

  /**
   * The setters return this so calls can be chained before show().
   */
  public CommentView setTargetTopic(String topicId) {
    mTopicId = topicId;
    return this;
  }

  public CommentView setAutoHide(boolean bHide) {
    mbAutoHide = bHide;
    return this;
  }

  public CommentView setCommentViewListener(ICommentViewListener listener) {
    mListener = listener;
    return this;
  }

  /**
   * initView reads these sizes, so the XML constructors must call initAttrs before it.
   */
  private int mLayoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;
  private int mLayoutHeight = ViewGroup.LayoutParams.MATCH_PARENT;

  private void initAttrs() {
    // Only the XML constructors call this, giving match width and wrap height. The plain
    // constructor keeps match × match.
    mLayoutWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    mLayoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
  }

  private void initView() {
    setBackgroundColor(getResources().getColor(R.color.half_transparent));
    setLayoutParams(new FrameLayout.LayoutParams(mLayoutWidth, mLayoutHeight));

    // Returning true consumes every touch on the backdrop, so views underneath never see it. On up
    // or cancel, hide is posted so removal happens after the current touch dispatch.
    setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction()
            == MotionEvent.ACTION_CANCEL) {
          Runnable runnable = new Runnable() {
            @Override
            public void run() {
              hide();
            }
          };
          post(runnable);
        }
        return true;
      }
    });

    LayoutInflater inflater = LayoutInflater.from(mContext);
    // Inflated with no parent; its bottom-gravity layout params are supplied at addView.
    mCommentView = inflater.inflate(R.layout.view_comment, null);
    FrameLayout.LayoutParams lp =
        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT);
    lp.gravity = Gravity.BOTTOM;
    addView(mCommentView, lp);

    mCommentEdt = (EditText) findViewById(R.id.edt_comment);
    mCommentBtn = (Button) findViewById(R.id.btn_comment);
    mCommentEdt.setFocusableInTouchMode(true);

    mEmojiBtn = (ImageView) findViewById(R.id.btn_comment_emoji);
    mEmojiGrid = (GridView) findViewById(R.id.grid_emoji);
    // Touching the text field closes the emoji grid. Returning false leaves the EditText's own
    // touch handling (cursor, keyboard) intact.
    mCommentEdt.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        hideEmojis();
        return false;
      }
    });
    mCommentBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // 评论前先隐藏Emoji
        hideEmojis();

        // When logged out, nothing is sent and the typed text stays in the field. refreshOrLogin
        // handles the token or login, and the box hides only if auto-hide is set.
        if (AppConfig.getOAuth().getLoginState() != 1) {
          refreshOrLogin();
          if (CommentView.this.mbAutoHide) {
            CommentView.this.hide();
          }
          return;
        }

        // The emptiness test is on the raw text, so whitespace-only content passes.
        if (TextUtils.isEmpty(mCommentEdt.getText().toString())) {
          Toast.makeText(getContext(), "评论不能为空", Toast.LENGTH_SHORT).show();
          return;
        }

        final String content = mCommentEdt.getText().toString();
        MobclickAgent.onEvent(getContext(), "do_send_comment");
        // On success, the field is cleared and the listener gets a CommentInfo built from the
        // Hawk-stored username and the sent text. Then the box hides if auto-hide is on. On
        // failure, only a toast is shown and the text is kept.
        RxJavaInterop.toV1Observable(JMFApi.comment(mTopicId, content), BackpressureStrategy.BUFFER).subscribe(new Action1() {
          @Override
          public void call(Object o) {
            mCommentEdt.setText("");
            if (mListener != null) {
              Topic.CommentInfo commentInfo = new Topic.CommentInfo();
              commentInfo.username = Hawk.get("username");
              commentInfo.content = content;
              mListener.onCommentSuccess(commentInfo);
            }
            if (CommentView.this.mbAutoHide) {
              CommentView.this.hide();
            }
          }
        }, new ExceptionAction(getContext()) {
          @Override
          public void call(Throwable throwable) {
            Toast.makeText(mContext, "评论失败", Toast.LENGTH_LONG).show();
          }
        });

        // Runs as soon as the request is subscribed, without waiting for its result.
        hideEmojis();
        InputMethodManager imm =
            (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCommentEdt.getWindowToken(), 0);
      }
    });

    mEmojiBtn.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        toggleEmojis();
      }
    });

    mEmojiGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions are 0-based and markers 1-based, so the first cell inserts [::1::] at the
        // selection start.
        mCommentEdt.getText()
            .insert(mCommentEdt.getSelectionStart(), "[::" + (position + 1) + "::]");
      }
    });
  }

  public void refreshBtnState() {
    if (AppConfig.getOAuth().getLoginState() != 1) {
      mCommentEdt.setHint("发表评论，您需要先登录");
      mCommentBtn.setText("去登录");
    } else {
      mCommentBtn.setText("评论");
      mCommentEdt.setHint("输入评论内容...");
    }
  }

  private void showEmojis() {
    // The adapter is created on the first show and reused afterwards.
    if (mEmojiGrid.getAdapter() == null) {
      setupEmoji();
    }
    mEmojiGrid.setVisibility(VISIBLE);
    if (mListener != null) {
      mListener.onEmojiShow();
    }

    InputMethodManager imm =
        (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(mCommentEdt.getWindowToken(), 0);
  }

  private void hideEmojis() {
    mEmojiGrid.setVisibility(GONE);
    if (mListener != null) {
      mListener.onEmojiHide();
    }
  }

  private void toggleEmojis() {
    // Only GONE counts as hidden; VISIBLE or INVISIBLE both lead to hideEmojis.
    if (mEmojiGrid.getVisibility() == GONE) {
      showEmojis();
    } else {
      hideEmojis();
    }
  }

  private void setupEmoji() {
    mEmojiGrid.setAdapter(new EmojiAdapter(getContext()));
  }

  public interface ICommentViewListener {
    void onCommentSuccess(Topic.CommentInfo commentInfo);

    void onEmojiShow();

    void onEmojiHide();
  }

  /**
   * Only direct children of the content view are checked.
   */
  public static boolean isCommentViewShow(Activity activity) {
    ViewGroup container = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
    for (int i = 0; i < container.getChildCount(); i++) {
      if (container.getChildAt(i) instanceof CommentView) {
        return true;
      }
    }

    return false;
  }

  public static void removeCommentView(Activity activity) {
    ViewGroup container = (ViewGroup) activity.getWindow().findViewById(android.R.id.content);
    // For each CommentView found, the keyboard is dismissed with its edit field's window token,
    // then the view is detached.
    for (int i = 0; i < container.getChildCount(); i++) {
      if (container.getChildAt(i) instanceof CommentView) {
        CommentView commentView = (CommentView) container.getChildAt(i);
        InputMethodManager imm =
            (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentView.findViewById(R.id.edt_comment).getWindowToken(), 0);
        container.removeView(commentView);
      }
    }
  }

  /**
   * Returns a View visibility constant, so a host can, for example, close the grid on a back press
   * before closing the box.
   */
  public int getEmojiGridVisibility() {
    return mEmojiGrid.getVisibility();
  }

  public void hideEmojiGrid() {
    hideEmojis();
  }

  public void setCommentEditText(String text) {
    mCommentEdt.setText(text);
  }

  private static class EmojiAdapter extends BaseAdapter {
    private int[] emojis;
    private Context context;

    public EmojiAdapter(Context context) {
      this.context = context;

      TypedArray emojisArray = context.getResources().obtainTypedArray(R.array.emojis);
      emojis = new int[emojisArray.length()];
      for (int i = 0; i < emojisArray.length(); i++) {
        // Entries that are not resources yield id 0.
        emojis[i] = emojisArray.getResourceId(i, 0);
      }
      // TypedArray must be recycled after use; the ids have already been copied into the int
      // array.
      emojisArray.recycle();
    }

    @Override
    public int getCount() {
      return emojis.length;
    }

    @Override
    public Object getItem(int position) {
      return emojis[position];
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      EmojiItemView imgEmoji;
      // A new cell is created only when none is recycled; the tag points at the cell itself.
      if (convertView == null) {
        imgEmoji = new EmojiItemView(context);
        imgEmoji.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        convertView = imgEmoji;
        convertView.setTag(imgEmoji);
      } else {
        imgEmoji = (EmojiItemView) convertView.getTag();
      }
      imgEmoji.setImageResource(emojis[position]);
      return convertView;
    }

    public static class EmojiItemView extends ImageView {

      public EmojiItemView(Context context) {
        super(context);
      }

      public EmojiItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
      }

      public EmojiItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
      }

      // Square cells: height follows width
      @Override
      public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
      }
    }
  }

  /**
   * State 2 refreshes the token. On success it only sets the cookie and shows a toast, and the
   * comment is not resent. On failure, and for every other state, the login route opens with
   * redirect "back".
   */
  private void refreshOrLogin() {
    if (AppConfig.getOAuth().getLoginState() == 2) {
      Toast.makeText(mContext, R.string.refreshing_token, Toast.LENGTH_LONG).show();
      RxJavaInterop.toV1Observable(JMFApi.refresh(AppConfig.getOAuth().getRefreshToken()), BackpressureStrategy.BUFFER)
          .subscribe(new Subscriber<OAuthToken>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
              Toast.makeText(mContext, R.string.refresh_token_failed, Toast.LENGTH_SHORT).show();
              Nav.open(mContext,
                  JMFUtils.createRedirect(ZRouter.getInstance().get("login").getURL(), "back"));
            }

            @Override
            public void onNext(OAuthToken oAuthToken) {
              OAuthToken.setLocalCookie();
              Toast.makeText(mContext, R.string.refresh_token_success, Toast.LENGTH_SHORT).show();
            }
          });
    } else {
      Nav.open(JMFApplication.getInstance(),
          JMFUtils.createRedirect(ZRouter.getInstance().get("login").getURL(), "back"));
    }
  }
}
