/*
 * Provides a test screen for the player. It reads a URL from the launching intent, wires each
 * button to a WMediaPlayer command, and starts playback only once the SurfaceView's surface
 * exists, because the player reads its holder. An event listener shows the loading animation while
 * preparing and hides it while playing. Both are posted to the main handler because events may
 * arrive on a background thread such as NotifyEventThread.
 */
package com.yo.thing.lib.mediaplayer;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yo.thing.R;
import com.yo.thing.YoApp;

public class PlayerActivity extends Activity implements View.OnClickListener {

	public String playUrl;

	private Button btnPlay, btnPause, btnUnPause, btnStop, btnClose, btnVolume,
			btnReplay, btnStatus, btnSeekUp, btnSeekDown, btnLoad;

	private TextView txtStatus;

	/**
	 * Created with the activity; its builder is attached later, in surfaceCreated.
	 */
	protected WMediaPlayer player = new WMediaPlayer();
	private SurfaceView sv = null;
	private SeekBar seekbar = null;
	private ProgressBar progressBar = null;
	/**
	 * Starts at 1, and each Volume tap passes the next value (2, 3 and so on) to the volume
	 * controller.
	 */
	private int volume = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		
		playUrl = getIntent().getStringExtra("url");
		
		// init must run before the surface callback is added, because surfaceCreated hands
		// progressBar, assigned in init, to the builder.
		this.init();
		
		sv = (SurfaceView) this.findViewById(R.id.surfaceView1);
		SurfaceHolder sh = sv.getHolder();
		sh.addCallback(sc);

		
	}
	
	/**
	 * All player setup waits for this callback so the surface is ready before the player takes its
	 * holder.
	 */
	private SurfaceHolder.Callback sc = new SurfaceHolder.Callback() {
		public void surfaceCreated(SurfaceHolder holder) {
			final PlayerBuilder builder = PlayerBuilder.getInstance();
			builder.setContext(getBaseContext());
			builder.setSurfaceView(sv);
			builder.setVolumeBar(progressBar);
			builder.setLoadingAnim(PlayConsts.LoadAnimType.Animation, R.anim.spinner);
			builder.setEventListener(eventListener);
			
			player.setBuilder(builder);
			player.setPlayUrl(playUrl);
			player.play();
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		public void surfaceDestroyed(SurfaceHolder holder) {

		}
	};
	
	IPlayerEventListener eventListener = new IPlayerEventListener(){

		@Override
		public void onMediaPlayerEvent(IPlayerEventListener.MediaPlayerEvent event) {
			Log.i("play", "=====:"+event.status.getPlayStatus().getDesc());
			if( event.status.getPlayStatus() == PlayStatus.PREPARING ){
				Log.i("play", "=====buffering");
				// isFinishing keeps a closing activity from posting loading UI changes.
				if( !isFinishing()){
					YoApp.getInstance().getMainHandler().post(new Runnable() {
						
						@Override
						public void run() {
							UIHandler.getInstance().showLoading(PlayerBuilder.getInstance().getPlayContext().getAnimResId());
						}
					});
				}				
			}else if ( event.status.getPlayStatus() == PlayStatus.PLAYING ){
				Log.i("play", "=====playing");
				if( !isFinishing()){
					YoApp.getInstance().getMainHandler().post(new Runnable() {
						
						@Override
						public void run() {
							UIHandler.getInstance().hideLoading();
						}
					});
				}				
			}
		}
		
	};

	private void init() {
		btnPlay = (Button) this.findViewById(R.id.btnPlay);
		btnPause = (Button) this.findViewById(R.id.btnPause);
		btnUnPause = (Button) this.findViewById(R.id.btnUnPause);
		btnStop = (Button) this.findViewById(R.id.btnStop);
		btnClose = (Button) this.findViewById(R.id.btnClose);
		btnReplay = (Button) this.findViewById(R.id.btnReplay);
		btnVolume = (Button) this.findViewById(R.id.btnVolume);
		btnStatus = (Button) this.findViewById(R.id.btnStatus);
		btnSeekUp = (Button) this.findViewById(R.id.btnSeekUp);
		btnSeekDown = (Button) this.findViewById(R.id.btnSeekDown);
		btnLoad = (Button) this.findViewById(R.id.btnLoad);
		
		txtStatus = (TextView) this.findViewById(R.id.txtStatus);

		seekbar = (SeekBar) this.findViewById(R.id.seekBar1);
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar1);

		btnPlay.setOnClickListener(this);
		btnPause.setOnClickListener(this);
		btnUnPause.setOnClickListener(this);
		btnStop.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		btnReplay.setOnClickListener(this);
		btnSeekUp.setOnClickListener(this);
		btnSeekDown.setOnClickListener(this);
		btnVolume.setOnClickListener(this);
		btnStatus.setOnClickListener(this);
		btnLoad.setOnClickListener(this);
		
	}
	
	@Override
	protected void onDestroy() {
		// Shuts the player down in the order pause, close, destroy, before the base class finishes
		// teardown.
		player.pause();
		player.close();
		player.destroy();
		super.onDestroy();
	}
	
	// 点击”返回“按钮时候的动作
	@Override
	public void onBackPressed() {
		// Back only closes the player and finishes; the full destroy happens in onDestroy.
		player.close();
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.btnPlay:
			player.play();
			break;
		case R.id.btnPause:
			player.pause();
			break;
		case R.id.btnUnPause:
			player.unpause();
			break;
		case R.id.btnStop:
			player.stop();
			break;
		case R.id.btnClose:
			player.close();
			this.finish();
			break;
		case R.id.btnReplay:
			player.replay();
			break;

		case R.id.btnSeekUp:
			// Seeks 30 seconds past the current second; for example, at 100 s it asks for 130.
			player.seek(player.getStatusResolver().getCurTime() + 30);
			break;
		case R.id.btnSeekDown:
			// Seeks 30 seconds back; for example, at 100 s it asks for 70.
			player.seek(player.getStatusResolver().getCurTime() - 30);
			break;
		case R.id.btnStatus:
			// Shows the status object as JSON text produced by Gson.
			String status = MediaUtils.gson.toJson(player.getStatusResolver());
			txtStatus.setText(status);
			break;

		case R.id.btnLoad:
			UIHandler.getInstance().showLoading(PlayerBuilder.getInstance().getPlayContext().getAnimResId());
			break;
		case R.id.btnVolume:
			this.volume = this.volume + 1;
			player.getVolumeController().setVolume(volume);
			break;
		}
	}

}
