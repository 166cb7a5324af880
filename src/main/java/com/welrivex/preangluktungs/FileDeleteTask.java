package com.welrivex.preangluktungs;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a file off the main thread and tells its listener, on the main thread, whether the
 * file is gone.
 */
class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Told the result of the delete.
     */
    interface DeleteListener {
        void onDeleted(boolean success);
    }

    private final DeleteListener listener;

    FileDeleteTask(final DeleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(final String... paths) {
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(final Boolean deleted) {
        listener.onDeleted(deleted);
    }
}
