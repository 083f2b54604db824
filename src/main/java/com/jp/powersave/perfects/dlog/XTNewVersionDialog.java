/*
 * Shows an update prompt that cannot be cancelled, with the new version and its notes, then
 * downloads and installs an APK through InstallUtils when the user taps update. initView deletes
 * any earlier copy, found under the APK's own name in a folder on external storage. It points the
 * download at a fixed path in the app's private files directory and shows the skip button only
 * when statu is the string "false". While downloading, the button row is hidden and a progress bar
 * and message show the percent. A failed download or install brings the buttons back so the user
 * can tap update again.
 */
package com.jp.powersave.perfects.dlog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.jp.powersave.perfects.R;
import com.maning.updatelibrary.InstallUtils;

import java.io.File;

public class XTNewVersionDialog extends Dialog{
	private TextView mBtUpdate,mBtNoUpdate,mMsgView;
	private LinearLayout mLinearLayout;
	private Window  mDialogWindow;
	private Activity context;
	private Linstener mLinstener;
	private String mPath;
	////////////////////////////
	String statu, apkUrl, version,description;
	File saveDir=null;
	public XTNewVersionDialog(Activity context, String version, String description, String apkUrl, String statu) {

		super(context, R.style.UpdateDialog);
		this.context=context;
		this.version=version;
		this.description=description;
		this.statu=statu;
		this.apkUrl=apkUrl;
	}
	
	 private ProgressBar numberProgressPar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zh_dialog_new_version);
		// Back presses and outside taps cannot close it; within this class only the skip button
		// calls dismiss.
		setCancelable(false);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		initView();
	}

	private void initView() {
		mBtUpdate = findViewById(R.id.bt_update);
		mBtNoUpdate = findViewById(R.id.bt_noupdate);
		TextView versionView=findViewById(R.id.tv_new_version);
		TextView descriptionView=findViewById(R.id.tv_new_description);
		mMsgView=findViewById(R.id.tv_updatedialog_msg);
		numberProgressPar=findViewById(R.id.number_progress_bar);
		mLinearLayout=findViewById(R.id.ll_button);
		////////////
		versionView.setText("V"+version);
		descriptionView.setText(description);
		mBtNoUpdate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		int first=apkUrl.lastIndexOf("/");
		int last=apkUrl.length();
		//apk的name
		String  appName = apkUrl.substring(first+1, last);
		//SD卡目录
		String sdcardPath= Environment.getExternalStorageDirectory()+"/xiya";
		File f=new File(sdcardPath+"/"+appName);
		// Deletes that path whether it is a file or a folder; if nothing exists there, nothing
		// happens.
		RecursionDeleteFile(f);

		// Every download uses this same file path inside the app's files directory, regardless of
		// the URL's own file name.
		String saveDirPath=context.getFilesDir().getAbsolutePath()+"/xiya/xiya.apk";
		saveDir= new File(saveDirPath);
		// The storage check only shows a toast; the dialog goes on either way.
		if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			ToastUtils.showShort("SDCard不存在或者写保护");
		}
		if("false".equals(statu)){
			mBtNoUpdate.setVisibility(View.VISIBLE);
		}else{
			mBtNoUpdate.setVisibility(View.GONE);
		}
		mBtUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtils.showShort("开始下载");
				numberProgressPar.setVisibility(View.VISIBLE);
				mLinearLayout.setVisibility(View.GONE);
				downLodApk();
			}
		});
	}

	//下载安装
	public void downLodApk(){

		InstallUtils.with(context)
				//下载地址
				.setApkUrl(apkUrl)
				//下载保存的文件的完整路径+名称
				.setApkPath(saveDir.getAbsolutePath())
				//下载回调
				.setCallBack(new InstallUtils.DownloadCallBack() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(String path) {
						mMsgView.setText("升级中(100%)");
						numberProgressPar.setProgress(100);
						//下载完成之后调用安装
						InstallUtils.installAPK(context, path, new InstallUtils.InstallCallBack() {
							@Override
							public void onSuccess() {
							}

							@Override
							public void onFail(Exception e) {
								System.out.println("错误信息: " + e.getMessage());
								numberProgressPar.setVisibility(View.GONE);
								mLinearLayout.setVisibility(View.VISIBLE);
							}
						});
					}

					@Override
					public void onLoading(long total, long current) {
						// The percent is computed in long arithmetic before the cast: 512 of 2048
						// bytes gives 51200 / 2048 = 25.
						mMsgView.setText("升级中("+(int)(current*100l/total)+"%)");
						numberProgressPar.setProgress((int)(current*100l/total));
					}

					@Override
					public void onFail(Exception e) {
						// Showing the button row again lets the user tap update once more, which
						// calls downLodApk again.
						numberProgressPar.setVisibility(View.GONE);
						mLinearLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void cancle() {
					}
				})
				//开始下载
				.startDownload();
	}


	/**
	 * 递归删除文件夹
	 * @param file
	 */
	public void RecursionDeleteFile(File file){
		// Depth-first: children are deleted before their folder, because File.delete cannot remove
		// a folder that still has entries. A null result from listFiles is treated like an empty
		// folder, and the results of every delete are ignored.
		if(file.isFile()){
			file.delete();
			return;
		}
		if(file.isDirectory()){
			File[] childFile = file.listFiles();
			if(childFile == null || childFile.length == 0){
				file.delete();
				return;
			}
			for(File f : childFile){
				RecursionDeleteFile(f);
			}
			file.delete();
		}
	}
	public void setDismissListener(Linstener listener){
		mLinstener=listener;
	}
	public interface Linstener{
		void onClick(View view);
	}
}
