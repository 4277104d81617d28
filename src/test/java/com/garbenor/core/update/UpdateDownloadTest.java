package com.garbenor.core.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.garbenor.tongxiang.TXTestCase.shot;
import static com.garbenor.tongxiang.TXTestCase.waitFor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenravio.cichu.R;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.tongxiang.TXApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

// UpdateManager's download (HttpDownloadRunner) followed by the update screen, which sets no layout
@RunWith(RobolectricTestRunner.class)
@Config(application = TXApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UpdateDownloadTest {

	private static final int SIZE = 100000;
	
	private final CountDownLatch mSecondHalf = new CountDownLatch(1);
	private final AndroidEventManager mEventManager = AndroidEventManager.getInstance();
	private HttpServer mServer;
	private Version mVersion;
	private String mPath;
	
	static class Version implements UpdateManager.UpdateVersionProtocal{
		private static final long serialVersionUID = 1L;
		final String mUrl;
		Version(String url){ mUrl = url; }
		public String getUrl(){ return mUrl; }
		public String getVersion(){ return "2.0"; }
		public String getTitle(){ return "2.0"; }
		public String getContent(){ return ""; }
		public boolean isMust(){ return false; }
		public boolean isUpdate(){ return true; }
	}
	
	@Before
	public void startServer() throws IOException{
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.service.example"), 0), 0);
		mServer.createContext("/tx.apk", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				ex.sendResponseHeaders(200, SIZE);
				OutputStream os = ex.getResponseBody();
				os.write(new byte[SIZE / 2]);
				os.flush();
				try {
					mSecondHalf.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				os.write(new byte[SIZE / 2]);
				os.close();
			}
		});
		mServer.start();
		mVersion = new Version("http://api.service.example:" + mServer.getAddress().getPort() + "/tx.apk");
		mPath = UpdateManager.getInstance().getDownloadPath(mVersion);
	}
	
	@After
	public void stopServer(){
		mSecondHalf.countDown();
		mServer.stop(0);
	}
	
	private Event startDownloadToHalf(EventManager.OnEventListener l) throws Exception{
		final Event e = mEventManager.pushEventEx(UpdateManager.HTTP_DownloadApk, l, mVersion.getUrl(), mPath);
		waitFor(() -> e.getProgress() == 50);
		return e;
	}
	
	@Test
	public void theUpdateScreenFollowsTheRunningDownloadToItsEnd() throws Exception{
		Event e = startDownloadToHalf(null);
		UpdateNotifyActivity a = Robolectric.buildActivity(UpdateNotifyActivity.class, 
				new Intent(XApplication.getApplication(), UpdateNotifyActivity.class).putExtra("data", mVersion))
				.setup().get();
		assertEquals(0, ((ViewGroup)a.findViewById(android.R.id.content)).getChildCount());
		Dialog d = ShadowDialog.getLatestDialog();
		final ProgressBar pb = (ProgressBar)d.findViewById(R.id.downloadProgress);
		final TextView tv = (TextView)d.findViewById(R.id.progressDescrible);
		assertEquals(50, pb.getProgress());
		
		mSecondHalf.countDown();
		final String finish = a.getString(R.string.update_finish);
		waitFor(() -> finish.equals(tv.getText().toString()));
		assertTrue(e.isSuccess());
		assertEquals(100, pb.getProgress());
		assertEquals(SIZE, new File(mPath).length());
		assertFalse(new File(mPath + ".temp").exists());
		shot(d.getWindow().getDecorView(), "update_download");
	}
	
	@Test
	public void aCancelledDownloadStopsUntoldAndLeavesNoFile() throws Exception{
		final boolean[] told = new boolean[1];
		Event e = startDownloadToHalf(new EventManager.OnEventListener() {
			@Override
			public void onEventRunEnd(Event event) {
				told[0] = true;
			}
		});
		assertTrue(new File(mPath + ".temp").exists());
		mEventManager.cancelEvent(e);
		assertNull(mEventManager.getRuningEvent(UpdateManager.HTTP_DownloadApk, mVersion.getUrl(), mPath));
		mSecondHalf.countDown();
		waitFor(() -> !new File(mPath + ".temp").exists());
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(new File(mPath).exists());
		assertFalse(e.isSuccess());
		assertFalse(told[0]);
	}
}
