/*
 * Builds an auto-advancing image banner inside a supplied container from a list of TpPageViewInfo
 * entries. tpAutoLoadImages first reuses cached files whose rank and id still match an entry,
 * deleting the rest, then downloads the remaining images through TpHttpManager. Every image lands
 * in the rank slot of mImageList and mTitleList, and the pager adapter, the dot row and the title
 * text all read those lists by position. Each download is saved and calls start(), which installs
 * a fresh adapter and, the first time mChangeSecond is positive, a Timer whose task posts to a
 * Handler that turns the page.
 */
package com.teltetec.submarine.tool.tpPageView;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltetec.submarine.R;
import com.teltetec.submarine.saves.GameWebView;
import com.teltetec.submarine.tpHttp.TpHttpListener;
import com.teltetec.submarine.tpHttp.TpHttpManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TpPageView extends View {

    public static final int MAX_PAGE = 20;
    private static final String debugTag = "TpPageView";
    private ViewPager mPager;
    private LinearLayout mPointContainer;
    private LinearLayout mTextContainer;
    private TextView mTitleView;
    private List<ImageView> mImageList;
    private List<String> mTitleList;
    private List<TpPageViewInfo> mTpPageViewInfos;
    private PageViewPagerAdapter mAdapter;
    private Context mContext;
    /**
     * Seconds between automatic page turns; 0 means no timer is scheduled.
     */
    private int mChangeSecond;
    private Timer pVTimer;
    /**
     * Index of the last selected page, used by the click listener to pick the entry to open; it
     * starts at 0.
     */
    private int nowPosition;
    /**
     * start() runs after every download, so this flag keeps it to a single Timer.
     */
    private boolean isTimerStarted;

    /**
     * The inflated layout, not this View itself, is added to createViewCon; this object only keeps
     * references to the parts inside it.
     */
    public TpPageView(Context context, ViewGroup createViewCon) {
        super(context);

        mContext = context;
        View view = View.inflate(mContext, R.layout.page_view, null);
        mPager = (ViewPager) view.findViewById(R.id.banderViewPage);
        mPointContainer = (LinearLayout) view.findViewById(R.id.point_container);
        mTextContainer = (LinearLayout) view.findViewById(R.id.text_container);
        mTitleView = (TextView) view.findViewById(R.id.pageview_text);

        createViewCon.addView(view);
        // The title strip stays hidden until the first image is added.
        mTextContainer.setVisibility(TextView.GONE);
        mChangeSecond = 0;
        mImageList = new ArrayList<ImageView>();
        mTitleList = new ArrayList<String>();
    }

    /**
     * start() reads this only when it schedules the timer, so it must be set before the first
     * start() that should start the timer.
     */
    public void setPVChangeSecond(int changeSecond) {
        mChangeSecond = changeSecond;
    }

    /**
     * The passed list is kept and its entries' isNeedUpdate flags are changed here.
     */
    public void tpAutoLoadImages(List<TpPageViewInfo> tpPageViewInfos) {

        mTpPageViewInfos = tpPageViewInfos;

        File dir = new File("data/data/com.teltetec.submarine/files");
        File[] files = dir.listFiles();
        int localPageViewCount = 0;
        if (files != null) {
            for (File imgFile : files) {
                String imgName = imgFile.getName();

                // A name such as TPPV_2_7.pv yields rank 2 and id 7; a name with fewer parts
                // throws on the index and is skipped by the catch.
                String[] sp = extractImageInfoByName(imgName);

                int id = 0, rank = 100;
                try {
                    rank = Integer.parseInt(sp[1]);
                } catch (Exception e) {
                    Log.e(debugTag, "cannot parseInt RANK:" + imgName);
                    continue;
                }

                try {
                    id = Integer.parseInt(sp[2]);
                } catch (Exception e) {
                    Log.e(debugTag, "cannot parseInt ID:" + imgName);
                    continue;
                }

                // A rank past the end of the entry list has no entry any more, so its cached file
                // is removed.
                if (rank >= mTpPageViewInfos.size()) {
                    imgFile.delete();
                    continue;
                }

                TpPageViewInfo pView = mTpPageViewInfos.get(rank);
                // A matching id at the same rank is a cache hit and clears the download flag; a
                // different id means the file is stale.
                if (pView.id == id) {
                    Log.e(debugTag, "netInfo.id:" + pView.id + ", id:" + id);
                    pView.isNeedUpdate = false;
                    Bitmap saveImg = getImgFromData(imgFile.getName(), R.mipmap.loading1);
                    addImage(saveImg, pView.title, rank);
                } else {
                    imgFile.delete();
                }
            }
        }

        // Entries still flagged are downloaded; the response reads tag back as a list index, so
        // each entry's rank must equal its position in the list.
        for (TpPageViewInfo pageView : tpPageViewInfos) {

            if (pageView.isNeedUpdate) {
                TpHttpManager httpRequest = new TpHttpManager(mContext,
                        "http://images.example/scraft/");
                Log.e(debugTag, "isNeedUpdateImg:" + pageView.netImagesName);
                httpRequest.setTpGetImage(pageView.netImagesName);
                httpRequest.tag = pageView.rank;
                httpRequest.setHttpListener(new PageViewHttpResponse());
                httpRequest.send();
                Log.e(debugTag, "isNeedUpdate:" + pageView.rank);
            } else {
                localPageViewCount++;
            }

        }
        Log.e(debugTag, "localPageViewCount:" + localPageViewCount);
        // With no cache hits, start() waits for the first download response instead.
        if (localPageViewCount != 0) {
            start();
        }
    }

    /**
     * Takes the text before the first dot and splits it on underscores.
     */
    private String[] extractImageInfoByName(String imgName) {

        // 根据图片名获取图片rank和id
        // like: TPPV_0_0.pv

        String imgNameFront = imgName.split("\\.")[0];
        Log.e(debugTag, "front:" + imgNameFront);
        return imgNameFront.split("_");
    }

    /**
     * The errorID resource is decoded only for a null name; otherwise the result is whatever
     * decodeStream returns for the opened stream.
     */
    private Bitmap getImgFromData(String dataName, int errorID) {

        if (dataName == null)
            return BitmapFactory.decodeResource(mContext.getResources(), errorID);

        FileInputStream fileInputStream = null;

        try {
            fileInputStream = mContext.openFileInput(dataName);
        } catch (FileNotFoundException e) {
        }
        Bitmap decodeStream = BitmapFactory.decodeStream(fileInputStream);
        if (fileInputStream != null) {
            try {
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return decodeStream;
    }

    /**
     * The file name encodes rank and id so that a later tpAutoLoadImages can match it against the
     * entry list.
     */
    private void saveImg(Bitmap bm, String fileName) {

        FileOutputStream fileOutputStream = null;

        try {
            fileOutputStream = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        try {
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pads the lists with loading placeholders up to rank: with size 1 and rank 3, slots 1 to 3
     * are added with empty titles, then slot 3 is replaced.
     */
    public void addImage(Bitmap bm, String title, int rank) {

        int size = mImageList.size();

        if (size <= rank) {
            for (int i = size; i <= rank; i++) {
                ImageView defView = new ImageView(mContext);
                defView.setImageBitmap(BitmapFactory.decodeResource(
                        mContext.getResources(), R.mipmap.loading1));
                defView.setScaleType(ImageView.ScaleType.FIT_XY);
                mImageList.add(defView);
                mTitleList.add("");
            }
        }

        // A new view replaces the placeholder; instantiateItem detaches any view from an old
        // parent before adding it.
        ImageView needReplaceImage = new ImageView(mContext);
        needReplaceImage.setImageBitmap(bm);
        needReplaceImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageList.set(rank, needReplaceImage); // 设置图片
        mTitleList.set(rank, title); // 设置标题

        dataChanged(rank);
        addImage(title);
    }

    /**
     * Appends at the end instead of placing by rank.
     */
    public void addImage(Bitmap bm, String title) {

        ImageView mImageView = new ImageView(mContext);
        mImageView.setImageBitmap(bm);
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageList.add(mImageView); // 添加图片
        mTitleList.add(title);

        addImage(title);
    }

    /**
     * Adds one indicator dot per call, sized 12 by 12 pixels.
     */
    private void addImage(String title) {

        // 设置选中后的小圆点
        View pointView = new View(mContext);
        pointView.setBackgroundResource(R.drawable.point_nornal);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12);
        // Only the first image's dot starts active and sets the initial title; later dots get a 15
        // pixel gap.
        if (mImageList.size() != 1)
            params.leftMargin = 15;
        else {
            pointView.setBackgroundResource(R.drawable.point_active);
            mTitleView.setText(title); // 默认显示的title
        }
        mPointContainer.addView(pointView, params);
        mTextContainer.setVisibility(TextView.VISIBLE);

        // Replaces any earlier listener, so only one is active.
        mPager.setOnPageChangeListener(new PageViewListener());
    }

    public void start() {
        // PagerAdapter's default getItemPosition keeps already created pages on
        // notifyDataSetChanged, so a new adapter is installed here to rebuild them.
        mAdapter = new PageViewPagerAdapter();
        mPager.setAdapter(mAdapter);

        // Needs at least one slot in mTitleList.
        mTitleView.setText(mTitleList.get(0)); // 初始化第一张图片

        if (mChangeSecond > 0 && !isTimerStarted) {
            isTimerStarted = true;
            pVTimer = new Timer();
            // Period in milliseconds: a value of 5 gives a first turn after 5000 ms, then another
            // every 5000 ms.
            pVTimer.schedule(new PVTimerTask(), mChangeSecond * 1000, mChangeSecond * 1000);
        }

    }

    /**
     * Cancels the auto-advance timer; call it when the screen that shows this view is destroyed.
     */
    public void stop() {
        // isTimerStarted stays true, so a later start() will not schedule again.
        if (pVTimer != null) {
            pVTimer.cancel();
        }
    }

    /**
     * Built at construction, so messages are handled on the thread that created this view, while
     * the Timer task runs on its own thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Turns pages only once the list has a slot for every entry: with 3 entries and only
            // rank 0 loaded there is 1 slot and the page stays.
            if (mImageList.size() == mTpPageViewInfos.size()) {

                // Wraps from the last page back to 0.
                int currentPage = mPager.getCurrentItem() + 1;
                if (currentPage >= mImageList.size()) {
                    currentPage = 0;
                }
                mPager.setCurrentItem(currentPage);
            }
        }
    };

    public void dataChanged(int position) {
        // The adapter is null until the first start().
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        mTitleView.setText(mTitleList.get(position));
    }

    /**
     * The message carries nothing; its arrival alone triggers a page turn.
     */
    class PVTimerTask extends TimerTask { // 初始化定时器任务
        @Override
        public void run() {
            Message message = new Message();
            mHandler.sendMessage(message);
        }
    }

    class PageViewHttpResponse extends TpHttpListener {
        @Override
        public void onResponseError(TpHttpManager tpHttpManager, int errId) {
            // Failures are only logged, so that rank keeps no image or its placeholder.
            Log.e(debugTag, tpHttpManager.getErrorMsg(errId));
        }

        @Override
        public void onGetImageResponse(TpHttpManager tpHttpManager, Bitmap bm) {
            // tag holds the entry's rank set before the request was sent.
            int rank = tpHttpManager.tag;
            TpPageViewInfo pageview = mTpPageViewInfos.get(rank);
            addImage(bm, pageview.title, rank);

            saveImg(bm, "TPPV_" + pageview.rank + "_" + pageview.id + ".pv");
            // Called after each download; the isTimerStarted flag keeps the timer single.
            start();
        }
    }

    class PageViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {

            if (mImageList != null) {
                return mImageList.size();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ImageView imageView = mImageList.get(position);

            // A view may still be attached from an earlier adapter, and adding it again while it
            // has a parent would throw.
            ViewGroup parent = (ViewGroup) imageView.getParent();
            if (parent != null) {
                parent.removeView(imageView);
            }

            mPager.addView(imageView);
            imageView.setOnClickListener(new OnPageViewClickListener());
            return imageView;
        }

        /**
         * Removes the view currently stored at this position from the pager.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageView imageView = mImageList.get(position);
            mPager.removeView(imageView);
        }
    }

    class OnPageViewClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {

            TpPageViewInfo pageview = mTpPageViewInfos.get(nowPosition);
            // An empty URL or the literal text null means the page is not clickable.
            if (!pageview.onClickUrl.isEmpty() && !pageview.onClickUrl.equals("null")) {

                Intent intent = new Intent(mContext, GameWebView.class);
                intent.putExtra("title", pageview.title);
                intent.putExtra("url", pageview.onClickUrl);
                // FLAG_ACTIVITY_NEW_TASK lets the start work when mContext is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }

    }

    class PageViewListener implements ViewPager.OnPageChangeListener {

        // 当页面滚动后被调用（位置，位置偏移百分百，位移像素）
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // 当页面选中后回调（位置）
        @Override
        public void onPageSelected(int position) {

            int childCount = mPointContainer.getChildCount();// 获取有多少个圆点
            for (int i = 0; i < childCount; i++) {
                View childAt = mPointContainer.getChildAt(i);
                // Assumes dot i belongs to page i.
                if (position == i) {
                    childAt.setBackgroundResource(R.drawable.point_active);
                } else {
                    childAt.setBackgroundResource(R.drawable.point_nornal);
                }
            }
            mTitleView.setText(mTitleList.get(position));
            nowPosition = position;
        }

        // 当状态发生变化时回调
        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
