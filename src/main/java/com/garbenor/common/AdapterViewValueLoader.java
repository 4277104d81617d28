/*
 * Each holder is remembered with the item it was last bound to, results are cached per item, and
 * only one background load runs per item at a time on a shared pool of three threads. The result
 * comes back on the main thread, where it is cached and passed to every holder still bound to that
 * item.
 */
package com.garbenor.common;

import com.garbenor.core.XApplication;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// loads the value an item shows in the background and fills the views still bound to that item
public abstract class AdapterViewValueLoader<Holder, Item, Result> {

	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3);
	
	private final Map<Item, Result> mCache = new HashMap<Item, Result>();
	private final Set<Item> mLoading = new HashSet<Item>();
	/**
	 * Weak keys drop holders no longer referenced elsewhere; rebinding a holder replaces its item,
	 * so a load that finishes later skips it.
	 */
	private final Map<Holder, Item> mBinds = new WeakHashMap<Holder, Item>();
	
	protected abstract Result doInBackground(Item item);
	
	public abstract void onUpdateView(Holder holder,Item item,Result result);
	
	/**
	 * Called when nothing is cached yet, before any load starts; by default it leaves the view
	 * unchanged.
	 */
	public void onUpdateEmpty(Holder holder,Item item){
	}
	
	public void bindView(Holder holder,final Item item){
		mBinds.put(holder, item);
		Result r = mCache.get(item);
		if(r != null){
			onUpdateView(holder, item, r);
			return;
		}
		onUpdateEmpty(holder, item);
		// add returns false while a load for this item is pending, so later binds of the same item
		// only wait for that load.
		if(mLoading.add(item)){
			sExecutor.execute(new Runnable() {
				@Override
				public void run() {
					final Result result = doInBackground(item);
					XApplication.getMainThreadHandler().post(new Runnable() {
						@Override
						public void run() {
							// Cleared even when the result is null, so a later bind tries the load
							// again.
							mLoading.remove(item);
							if(result != null){
								mCache.put(item, result);
								for(Map.Entry<Holder, Item> e : mBinds.entrySet()){
									if(item.equals(e.getValue())){
										onUpdateView(e.getKey(), item, result);
									}
								}
							}
						}
					});
				}
			});
		}
	}
}
