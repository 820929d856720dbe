package com.solladex.pub.DigitalEditions;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solladex.pub.DigitalEditions.edicola.EdicolaEvents;

import it.taldalor.utility.DSLog;

import java.io.Serializable;

/**
 * Astrazione a un fragment per la gestione di un thread di chiamata alla rete con aggiornamento della UI
 * 
 */
public abstract class FragmentThread extends Fragment implements Runnable {

	private static final String TAG = "FragmentThread";

	private static final String SAVE_OBJECT = "SAVE_OBJECT";

	/**
	 * Created in onViewCreated and set to null in onDestroyView; the worker thread posts to it.
	 */
	protected Handler handler;

	/**
	 * oggetto caricato dalla "rete"
	 */
	private Serializable dataSet;
	private Thread loader;

	/**
	 * True from run() posting a retry or an initView until it runs; dropped keeps whether onPause
	 * removed it, so that onResume starts the download again.
	 */
	private volatile boolean pending;
	private boolean dropped;

	//DEFAULT STACK 
	public String CURRENT_STACK ="FEATURED";

	/**
	 * configurazioni da eseguire prima di inizializzare la UI
	 */
	protected abstract void beforeInit();

	/**
	 * inizializza la UI
	 */
	protected abstract void initView();

	protected abstract void initLoader();

	/**
	 * ritorna l'oggetto dalla rete
	 * 
	 * @return oggetto di riferimento al fragment
	 */
	protected abstract <T> T getResultCall();

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		DSLog.d(TAG, "Chiamato onCreateView FragmentThread " + this.getClass().getSimpleName());

		if (savedInstanceState != null) {
			// A restored dataSet makes run() skip the network call.
			dataSet = savedInstanceState.getSerializable(SAVE_OBJECT);
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		handler = new Handler();

		// handler must exist before the thread starts, since run() posts through it.
		startDownload();
	}

	protected void startDownload() {
		// Runs on the calling thread before every start, retries included.
		dropped = false;
		initLoader();
		this.loader = new Thread(this);
		loader.start();
	}

	@Override
	public void run() {
		// Only calls the network while nothing is loaded; reload() clears dataSet to force a new
		// call.
		if (dataSet == null) {
			dataSet = getResultCall();
		}

		// After onDestroyView handler is null, and the NullPointerException raised here is only
		// printed.
		try {
			if (dataSet == null) {
				// A null result retries after 1000 ms, again and again until data arrives; a retry
				// that onPause removes starts again on resume.
				pending = true;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						pending = false;
						startDownload();
					}
				}, 1000);
			} else {
				// beforeInit runs on the worker thread, initView on the main thread.
				beforeInit();
				pending = true;
				handler.post(new Runnable() {
					@Override
					public void run() {
						pending = false;
						// Only while the fragment still has its view: the view may have gone since.
						if (getView() != null) {
							initView();
						}
					}
				});
			}
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saving dataSet lets a recreated fragment reuse it without a new call.
		outState.putSerializable(SAVE_OBJECT, dataSet);
		super.onSaveInstanceState(outState);
	}

	@SuppressWarnings("unchecked")
	public <T> T getDataSet() {
		return (T) dataSet;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		dataSet = null;

		if (loader != null) {
			loader.interrupt();
			loader = null;
		}
		if (handler != null) {
			handler = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A retry or an initView that onPause dropped, and that has not run since, starts again.
		if (dropped && pending) {
			startDownload();
		}
	}

	@Override
	public void onPause() {
		// Drops a pending retry and a pending initView alike; onResume starts them again.
		dropped = pending;
		handler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	protected EdicolaEvents getEvents() {
		// Null when the hosting activity does not implement EdicolaEvents.
		return (getActivity() instanceof EdicolaEvents) ? (EdicolaEvents) getActivity() : null;
	}

	public void reload() {
		dataSet = null;
		startDownload();
	}
}
