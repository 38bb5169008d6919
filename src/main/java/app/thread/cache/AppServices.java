/*
 * Creates each shared service once, in the constructor, and always hands out the same instances.
 * Every caller therefore shares one file store, one post state and the same three queues. The
 * thread-list repository is the exception: it is built on the first request.
 */
package app.thread.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.task.TaskQueue;
import app.thread.PostState;

import info.zalmenex.android.tuboroid.core.application.TuboroidApplication;
import info.zalmenex.android.tuboroid.lib.aplication.NSimpleApplication;

import store.FileStore;

/**
 * The services shared by the loaders, posters and caches: the application, the main handler, the
 * file store, the database, the three serial task queues and the post state.
 */
public class AppServices {
    private final TuboroidApplication app;
    private final Handler mainHandler;
    private final FileStore fileStore;
    private final TaskQueue taskQueue;
    private final TaskQueue loginQueue;
    private final TaskQueue postQueue;
    private final PostState postState;
    private ThreadListRepository repository;

    public AppServices(TuboroidApplication app) {
        this.app = app;
        // Bound to the main looper, so work posted to this handler runs on the main thread
        // whichever thread builds this object.
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.fileStore = new FileStore();
        this.taskQueue = new TaskQueue();
        this.loginQueue = new TaskQueue();
        this.postQueue = new TaskQueue();
        this.postState = new PostState();
    }

    public TuboroidApplication getApplication() {
        return app;
    }

    public Context getContext() {
        return app;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    public FileStore getFileStore() {
        return fileStore;
    }

    /**
     * Synchronized so two threads asking at once still get a single repository. It is built with
     * this object, whose constructor has already finished.
     */
    public synchronized ThreadListRepository getThreadListRepository() {
        if (repository == null) {
            repository = new ThreadListRepository(this);
        }
        return repository;
    }

    public boolean isNetworkAvailable() {
        return NSimpleApplication.isNetworkConnected(app);
    }

    /**
     * The queues are fed on the main thread.
     */
    public TaskQueue getTaskQueue() {
        return taskQueue;
    }

    public TaskQueue getLoginQueue() {
        return loginQueue;
    }

    public TaskQueue getPostQueue() {
        return postQueue;
    }

    public PostState getPostState() {
        return postState;
    }

    /**
     * The saved session id, or "" when there is none; never null.
     */
    public String getTalkSession() {
        String sid = getApplication().getSavedSid();
        return sid == null ? "" : sid;
    }
}
