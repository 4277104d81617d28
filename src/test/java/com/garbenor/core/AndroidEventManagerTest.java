package com.garbenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.garbenor.tongxiang.TXTestCase.waitFor;

import android.os.Looper;

import com.garbenor.tongxiang.TXApplication;
import com.zenravio.cichu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = TXApplication.class)
public class AndroidEventManagerTest {

	private final AndroidEventManager mManager = AndroidEventManager.getInstance();
	private final List<Event> mTold = new ArrayList<Event>();
	private final List<Thread> mToldThreads = new ArrayList<Thread>();
	private final EventManager.OnEventListener mListener = new EventManager.OnEventListener() {
		@Override
		public void onEventRunEnd(Event event) {
			mTold.add(event);
			mToldThreads.add(Thread.currentThread());
		}
	};
	
	private static class RecordRunner implements EventManager.OnEventRunner{
		Thread mThread;
		
		@Override
		public void onEventRun(Event event) throws Exception {
			mThread = Thread.currentThread();
			event.addReturnParam(event.getParamAtIndex(0));
			event.setSuccess(true);
		}
	}
	
	private void waitTold(int count) throws Exception{
		waitFor(() -> mTold.size() >= count);
	}
	
	@Test
	public void pushRunsOnAWorkerAndTellsEachListenerOnceOnTheMainThread() throws Exception{
		int code = EventCode.generateEventCode();
		RecordRunner runner = new RecordRunner();
		mManager.registerEventRunner(code, runner);
		mManager.addEventListener(code, mListener);
		
		Event e = mManager.pushEventEx(code, mListener, "p");
		assertTrue(mTold.isEmpty());
		waitTold(1);
		shadowOf(Looper.getMainLooper()).idle();
		
		assertNotSame(Thread.currentThread(), runner.mThread);
		assertEquals(1, mTold.size());
		assertSame(Looper.getMainLooper().getThread(), mToldThreads.get(0));
		assertTrue(e.isSuccess());
		assertEquals("p", e.findReturnParam(String.class));
	}
	
	@Test
	public void runRunsInTheCallerAndReturnsTheFinishedEvent() throws Exception{
		final int code = EventCode.generateEventCode();
		final RecordRunner runner = new RecordRunner();
		mManager.registerEventRunner(code, runner);
		mManager.addEventListener(code, mListener);
		
		Event e = mManager.runEvent(code, "p");
		assertSame(Thread.currentThread(), runner.mThread);
		assertTrue(e.isSuccess());
		assertEquals(1, mTold.size());
		
		final Event[] fromWorker = new Event[1];
		Thread t = new Thread(){
			public void run() {
				fromWorker[0] = mManager.runEvent(code, "w");
			}
		};
		t.start();
		t.join();
		assertSame(t, runner.mThread);
		assertEquals("w", fromWorker[0].getReturnParamAtIndex(0));
		assertEquals(1, mTold.size());
		waitTold(2);
		assertEquals(2, mTold.size());
		assertSame(Looper.getMainLooper().getThread(), mToldThreads.get(1));
	}
	
	@Test
	public void registeringACodeAgainReplacesItsRunner() throws Exception{
		int code = EventCode.generateEventCode();
		RecordRunner first = new RecordRunner();
		RecordRunner second = new RecordRunner();
		mManager.registerEventRunner(code, first);
		mManager.registerEventRunner(code, second);
		mManager.runEvent(code);
		assertNull(first.mThread);
		assertSame(Thread.currentThread(), second.mThread);
	}
	
	@Test
	public void paramsOutOfRangeAreNull(){
		Event e = mManager.runEvent(EventCode.generateEventCode());
		assertNull(e.getParamAtIndex(0));
		assertNull(e.findParam(String.class));
		assertNull(e.getReturnParamAtIndex(0));
		assertFalse(e.isSuccess());
	}
	
	@Test
	public void aThrowingRunnerFailsTheEventWithAMessageForTheUser(){
		int code = EventCode.generateEventCode();
		mManager.registerEventRunner(code, new EventManager.OnEventRunner() {
			@Override
			public void onEventRun(Event event) throws Exception {
				event.setSuccess(true);
				Object p = event.getParamAtIndex(0);
				throw p instanceof Exception ? (Exception)p : new StringIdException((Integer)p);
			}
		});
		Event e = mManager.runEvent(code, new Exception("请先登录"));
		assertFalse(e.isSuccess());
		assertEquals("请先登录", e.getFailMessage());
		assertEquals(XApplication.getApplication().getString(R.string.toast_no_camera), 
				mManager.runEvent(code, R.string.toast_no_camera).getFailMessage());
		assertEquals(XApplication.getApplication().getString(R.string.toast_disconnect), 
				mManager.runEvent(code, new IOException("refused")).getFailMessage());
	}
}
