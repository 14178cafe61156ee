package com.obrilio.net;

import android.os.AsyncTask;

public class UpdateAudio extends AsyncTask<Void, Void, Void> {
	
	int progress=0;
	// Ticks once per second until the recording length is reached
	@Override
	protected Void doInBackground(Void... params) {
			
		// The loop ends when progress passes secondmax or the task is interrupted; any other
		// exception is printed and the ticking carries on.
		do
		{
			try 
			{
				Thread.sleep(1000);
			
				progress+=1;
				// With secondmax 3, updates show 1s, 2s and 3s, and the fourth tick returns, so
				// the bar stops at secondmax.
				if (progress>MessageActivity.secondmax)
				{
					return null;
				}
				publishProgress();
			} 
			catch (InterruptedException e)
			{
				return null;
			}
			catch (Exception e) 
			{
				e.printStackTrace();				
			}
		}
		while(true);
	}
	 @Override
	 protected void onPostExecute(Void result) 
	 {
		 super.onPostExecute(result);
		 // Every end path clears taskaudio and resets the label and bar to zero, so a new task can
		 // start from a clean state.
		 MessageActivity.taskaudio=null;
		 MessageActivity.timecurrent.setText("0s");
		 MessageActivity.playProgress.setProgress(0);
     }
	 
	 @Override
	protected void onCancelled() {
		 super.onCancelled();
		 MessageActivity.taskaudio=null;
		 MessageActivity.timecurrent.setText("0s");
		 MessageActivity.playProgress.setProgress(0);
	}
	 
	 @Override
	protected void onCancelled(Void result) {
		 super.onCancelled(result);
		 MessageActivity.taskaudio=null;
		 MessageActivity.timecurrent.setText("0s");
		 MessageActivity.playProgress.setProgress(0);
	}
	 
	 @Override
	protected void onProgressUpdate(Void... values) {
		 super.onProgressUpdate(values);
		 MessageActivity.timecurrent.setText(progress+"s");
		 MessageActivity.playProgress.setProgress(progress);
	}
}
