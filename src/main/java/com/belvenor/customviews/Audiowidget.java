/*
 * A clickable TextView that plays one remote audio clip and caches it on local storage.
 * setFilePath supplies the URL and an id; a click builds the cache directory radiotemp/<id> under
 * FileUtil's path and plays radio.mp3 from there if present, otherwise downloads it on an
 * AsyncTask and plays it when the task finishes. Clicking while the player is playing stops it
 * instead. The fields file and tempPath are shared between the click handler, the background
 * download and playback.
 */
package com.belvenor.customviews;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenor.belvenor.R;
import com.belvenor.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Audiowidget extends TextView implements View.OnClickListener{
	/**
	 * Cache directory for the current id, reset on every click; the download task reads it, so
	 * onClick must run before any download starts.
	 */
	private File file;
	private MediaPlayer player;
	private String filePath;
	private String id;
	private Context context;
	public Audiowidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context=context;
		init();
	}
	public Audiowidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		init();
	}
	public Audiowidget(Context context) {
		super(context);
		this.context=context;
		init();
	}
	private void init(){
		setClickable(true);
		setOnClickListener(this);
	}
	public String getFilePath() {
		return filePath;
	}
	/**
	 * Must be called before the first click: a null id makes the cache directory radiotemp/null,
	 * and a null or empty URL makes a click show the failure toast when nothing is cached.
	 */
	public void setFilePath(String filePath,String id) {
		this.filePath = filePath;
		this.id=id;
	}
	//下载音频文件filePath到缓存目录后播放
	private synchronized void bufferingAudio(){
		if(filePath==null || filePath.equals("")){
			Toast.makeText(context, "语音播放失败", Toast.LENGTH_SHORT).show();
		}else{
			bufferImageShow();
			setBackgroundResource(R.drawable.play_ing);
			// A second click during playback takes this branch and stops playback rather than
			// starting another download.
			if(player!=null&& player.isPlaying()){
				player.stop();
				player=null;
				setBackgroundResource(R.drawable.play_n);
			}else{
				setText("正在缓冲");
				AudioAsyncTask asyncTask=new AudioAsyncTask();
				asyncTask.execute(filePath);
			}
		}
	}
	private String tempPath;
	private class AudioAsyncTask extends AsyncTask<String, String, String>{
		@Override
		protected String doInBackground(String... params) {
			HttpClient httpClient=new DefaultHttpClient();
			HttpGet httpGet=new HttpGet(params[0]);
			try {
				HttpResponse response = httpClient.execute(httpGet);
				// Any status other than 200, and any exception, falls through to return null,
				// which onPostExecute reports with the failure toast.
				if(response.getStatusLine().getStatusCode()==200){
					// 存放到缓存文件
					tempPath = file.getAbsolutePath()+"/radio.mp3";
					// This local File is the mp3 itself and shadows the directory field read on
					// the line above.
					File file = new File(tempPath);
					System.out.println("======="+tempPath);
					InputStream content = response.getEntity().getContent();
					FileOutputStream fos = new FileOutputStream(file);
					byte bts[] = new byte[1024];
					int cnt;
					while(( cnt =content.read(bts)) != -1){
						fos.write(bts, 0, cnt);
					}
					content.close();
					fos.close();
					
					return tempPath;
				}
		} catch (Exception e) {
				e.printStackTrace();
		}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(!isCancelled()){
				if(result==null){
					Toast.makeText(context, "语音播放失败", Toast.LENGTH_SHORT).show();
				}else{
					setText("");
					tempPath=result;
					playingAudio();
				}
			}
		}
	}	
	//播放文件
	private void playingAudio(){
		try {
			if(player!=null&&player.isPlaying()){
				player.stop();	
				player=null;
				setBackgroundResource(R.drawable.play_n);
				
			}else{
				
				// A new player is made per play; after completion the old one stays non-null but
				// not playing, so the next click lands here again.
				player=new MediaPlayer();
				player.setDataSource(tempPath);
				
				player.prepare();
				player.start();
				setBackgroundResource(R.drawable.play_h);
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mediaPlayer) {
						
						setBackgroundResource(R.drawable.play_n);
						
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	private void bufferImageShow(){
		
	}
	@Override
	public void onClick(View view) {
		FileUtil fu=FileUtil.getFileUtil();
		file = new File(fu.getAbsolutePath() + "/radiotemp/"+id);
		if (!file.exists()) {
			file.mkdirs();
		}
		File mp3 = new File(file.getAbsoluteFile() + "/radio.mp3");
		if (mp3.exists()) {
			Log.i("audio","监听到了~~~");
			tempPath = mp3.getAbsolutePath();
			playingAudio();
		} else {
			bufferingAudio();
		}
	}
}
