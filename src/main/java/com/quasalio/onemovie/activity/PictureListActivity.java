/*
 * Lets the user pick images from the device gallery in a three-column grid, in one of two modes
 * read from the shared Bimp.ACTION at creation. In add mode, taps toggle paths in mChosen up to
 * Bimp.LENGTH, the adapter redraws every cell's checked state from mChosen, and Finish appends the
 * picks to the shared Bimp.drr list and sets Bimp flags before returning RESULT_OK. In replace
 * mode a tap hands the path to ClipImageActivity and closes this screen. The caller must set
 * Bimp.ACTION and Bimp.LENGTH before starting it.
 */
package com.quasalio.onemovie.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarenor.base.UILUtils;
import com.quasalio.onemovie.R;
import com.quasalio.onemovie.adapter.BaseAdapterHelper;
import com.quasalio.onemovie.adapter.QuickAdapter;
import com.quasalio.onemovie.utils.Bimp;
import com.quasalio.onemovie.utils.Toastor;
import com.quasalio.onemovie.utils.WindowUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>从相册选图：列出手机里的图片（新的在前）</p>
 * Bimp.ACTION 4097（新增）：点图片选中/取消，最多 Bimp.LENGTH 张（调用方已算好这次还能选几张），
 * "完成"把所选路径追加到 Bimp.drr（先去掉编辑相册时的"添加图片"占位）并以 RESULT_OK 返回。
 * Bimp.ACTION 4098（替换）：点一张图片即打开 ClipImageActivity 裁剪，本界面关闭。
 */
public class PictureListActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Only ACTION_REPLACE is tested against Bimp.ACTION, so any other value behaves as add mode.
	 */
	public static final int ACTION_ADD = 4097;
	public static final int ACTION_REPLACE = 4098;
	/** 编辑相册时 Bimp.drr 末尾的占位项 */
	private static final String ADD_PLACEHOLDER = "添加图片";

	private GridView mGridView;
	private Button mBtnFinish;
	private QuickAdapter<String> mAdapter;
	/** 本次选中的路径，按选择顺序 */
	private final List<String> mChosen = new ArrayList<String>();
	private boolean mReplaceMode;
	/** 条目边长（px） */
	private int mItemSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_list);
		// Read once here; changing Bimp.ACTION later does not switch modes.
		mReplaceMode = Bimp.ACTION == ACTION_REPLACE;
		initView();
		loadPictures();
	}

	private void initView() {
		findViewById(R.id.rlBack).setOnClickListener(this);
		mBtnFinish = (Button) findViewById(R.id.btnPictureFinish);
		mBtnFinish.setOnClickListener(this);
		// 替换模式点图即走，不需要"完成"
		mBtnFinish.setVisibility(mReplaceMode ? View.GONE : View.VISIBLE);
		updateFinishText();

		int spacing = getResources().getDimensionPixelSize(R.dimen.picture_list_spacing);
		// Three columns with two gaps: a 1080px screen with 12px spacing gives (1080 - 24) / 3 =
		// 352px per cell.
		mItemSize = (WindowUtil.getScreenWidth(this) - spacing * 2) / 3;

		mGridView = (GridView) findViewById(R.id.gvPictures);
		mGridView.setEmptyView(findViewById(R.id.tvPictureEmpty));
		mAdapter = new QuickAdapter<String>(this, R.layout.griditem_picture_list) {
			@Override
			protected void convert(BaseAdapterHelper helper, String item) {
				View itemView = helper.getView();
				ViewGroup.LayoutParams lp = itemView.getLayoutParams();
				// Recycled cells already have params; new ones need AbsListView params because the
				// grid is their parent.
				if (lp == null) {
					lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemSize);
				}
				// The height is set to mItemSize so each row matches the column width.
				lp.height = mItemSize;
				itemView.setLayoutParams(lp);

				ImageView imageView = helper.getView(R.id.ivPicture);
				UILUtils.displayImage("file://" + item, imageView, R.drawable.bg_gray, null);

				// The checked state comes from mChosen rather than the view, so recycled cells
				// never carry a stale mark.
				boolean chosen = mChosen.contains(item);
				helper.setVisible(R.id.vPictureMask, chosen);
				TextView tvCheck = helper.getView(R.id.tvPictureCheck);
				if (mReplaceMode) {
					tvCheck.setVisibility(View.GONE);
				} else {
					tvCheck.setVisibility(View.VISIBLE);
					tvCheck.setText(chosen ? "已选" : "选择");
					tvCheck.setBackgroundColor(getResources().getColor(
							chosen ? R.color.btn_login_normal : R.color.picture_list_check_off));
				}
			}
		};
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = mAdapter.getItem(position);
				if (path != null) {
					onPictureClick(path);
				}
			}
		});
	}

	/** 查询手机里所有图片的路径，新的在前 */
	private void loadPictures() {
		List<String> paths = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			if (cursor != null) {
				int column = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				while (cursor.moveToNext()) {
					String path = cursor.getString(column);
					// Null or empty paths are skipped.
					if (!TextUtils.isEmpty(path)) {
						paths.add(path);
					}
				}
			}
		} catch (RuntimeException e) {
			// 没有读存储权限或媒体库不可用
			e.printStackTrace();
			Toastor.showSingletonToast(this, "读取相册失败");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// Runs even after a failure, leaving an empty list so the empty view shows.
		mAdapter.replaceAll(paths);
	}

	private void onPictureClick(String path) {
		if (mReplaceMode) {
			// 去裁剪，裁剪界面保存后自己回到编辑界面
			startActivity(new Intent(this, ClipImageActivity.class).putExtra("path", path));
			finish();
			return;
		}
		// A second tap on a chosen image unselects it, which is allowed even at the limit.
		if (mChosen.contains(path)) {
			mChosen.remove(path);
		} else if (mChosen.size() >= Bimp.LENGTH) {
			if (Bimp.LENGTH <= 0) {
				Toastor.showSingletonToast(this, "不能再添加图片了");
			} else {
				Toastor.showSingletonToast(this, "最多只能选择" + Bimp.LENGTH + "张图片");
			}
			return;
		} else {
			mChosen.add(path);
		}
		mAdapter.notifyDataSetChanged();
		updateFinishText();
	}

	private void updateFinishText() {
		if (mChosen.isEmpty()) {
			mBtnFinish.setText("完成");
		} else {
			// Shows progress against the cap, e.g. 完成(2/3).
			mBtnFinish.setText("完成(" + mChosen.size() + "/" + Bimp.LENGTH + ")");
		}
	}

	/** 把所选图片交给调用方 */
	private void finishWithChosen() {
		// Finishing with nothing chosen sets no result code and leaves Bimp.drr untouched.
		if (mChosen.isEmpty()) {
			finish();
			return;
		}
		// 编辑相册时去掉"添加图片"占位，调用方刷新时会按需再加到末尾
		Bimp.drr.removeAll(Collections.singleton(ADD_PLACEHOLDER));
		Bimp.drr.addAll(mChosen);
		Bimp.act_bool = true;
		// 回到编辑资料时不重新加载资料（否则会覆盖刚选的图片）
		Bimp.isTakePhoto = true;
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlBack:
			finish();
			break;
		case R.id.btnPictureFinish:
			finishWithChosen();
			break;
		default:
			break;
		}
	}
}
