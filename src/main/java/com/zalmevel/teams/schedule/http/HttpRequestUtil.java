/*
 * Queues HTTP requests in three priority lists and hands them to two worker threads, all through
 * one shared instance. request() either answers at once with a failure response when the device is
 * offline, or appends the request to the list chosen by its level and then makes sure both workers
 * are running. Workers ask hasRequest(worker) before each request, and nextRequest() hands out
 * queued requests, taking high before normal and normal before low. Every method that reads or
 * changes the three lists is synchronized on the instance. The remove methods also null the
 * delegates of the requests they drop, both queued ones and ones held in the workers' own lists.
 */
package com.zalmevel.teams.schedule.http;

import android.content.Context;

import com.zalmevel.teams.schedule.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class HttpRequestUtil {

    public static final String REQUEST_MODE_GET = "GET";
    public static final String REQUEST_MODE_POST = "POST";
    public static final String REQUEST_MODE_POST_JSON = "POST_JSON";
    public static final String REQUEST_MODE_DOWNLAOD_GET = "DOWNLOAD_GET";
    public static final String REQUEST_MODE_UPLOAD_GET = "UPLOAD_GET";

    /**
     * Values of BaseRequest.requestLEVEL that request() switches on. Any other value matches no
     * case, so that request is never queued, although the workers are still started.
     */
    public static final int HIGH_LEVEL = 0;
    public static final int NORMAL_LEVEL = 1;
    public static final int LOW_LEVEL = 2;

    public static final boolean DEFAULTUSECACHES = true;
    public static final int DOWNLOAD_TIME_OUT = 120000;
    public static final int CONNECT_TIME_OUT = 30000;
    public static final int READ_TIME_OUT = 30000;

    /**
     * FIFO queues, one per level: request() appends at the end and nextRequest() takes index 0.
     * They are only touched inside synchronized methods of this instance.
     */
    private ArrayList<BaseRequest> NORMAL_LEVEL_LIST = new ArrayList<BaseRequest>();
    private ArrayList<BaseRequest> HIGH_LEVEL_LIST = new ArrayList<BaseRequest>();
    private ArrayList<BaseRequest> LOW_LEVEL_LIST = new ArrayList<BaseRequest>();
    /**
     * The two current workers. A finished Thread cannot be restarted, so request() replaces these
     * references with new threads. The remove methods reach only the objects these fields hold at
     * the time.
     */
    private HTTPRequestThread threadF;
    private HTTPRequestThread threadS;

    /**
     * Result codes; request() sets E_FAILED on the response it builds when offline.
     */
    public static final int E_SUCCESS = 200;
    public static final int E_FAILED = -1;

    /**
     * The workers are created but not started. An unstarted Thread is not alive, so the first
     * request() replaces both with new threads and starts them.
     */
    private HttpRequestUtil() {
        threadF = new HTTPRequestThread();
        threadS = new HTTPRequestThread();
    }

    private static HttpRequestUtil requestUtil;

    /**
     * Lazily builds the single instance, synchronized on the class so two first callers cannot
     * build two. After clear(), the next call builds a fresh instance with new workers.
     */
    public static synchronized HttpRequestUtil shareInstance() {
        if (requestUtil == null) {
            requestUtil = new HttpRequestUtil();
        }
        return requestUtil;
    }

    /**
     * Queueing, the worker checks and the remove methods are all synchronized on the instance, so
     * they never run at the same time. The offline response is delivered on the caller's thread
     * while this lock is held. A request with no delegate is dropped without any notice when
     * offline.
     */
    public synchronized void request(BaseRequest request, Context context) {
        if(!SystemUtils.isNetworkConnected(context)){
            if(request.delegate!=null){
                BaseResponse response = new BaseResponse();
                response.type=request.type;
                response.resultMessage="net error!";
                response.resultCode=HttpRequestUtil.E_FAILED;
                request.delegate.reciveHttpRespondInfo(response);
            }
            return;
        }
        switch (request.requestLEVEL) {
            case HIGH_LEVEL:
                this.HIGH_LEVEL_LIST.add(request);
                break;
            case NORMAL_LEVEL:
                this.NORMAL_LEVEL_LIST.add(request);
                break;
            case LOW_LEVEL:
                this.LOW_LEVEL_LIST.add(request);
                break;
        }

        // A Thread that has finished cannot be started again, so a dead worker, or one that found
        // the queues empty and is ending, is replaced with a new one.
        if (!threadF.isAlive() || threadF.finished || threadF == null) {
            threadF = new HTTPRequestThread();
            threadF.start();
        }
        if (!threadS.isAlive() || threadS.finished) {
            threadS = new HTTPRequestThread();
            threadS.start();
        }
    }

    /**
     * True when the three lists together hold at least one request.
     */
    public synchronized boolean hasRequest() {
        return HIGH_LEVEL_LIST.size() + NORMAL_LEVEL_LIST.size() + LOW_LEVEL_LIST.size() > 0;
    }

    /**
     * Asked by a worker before each request. A worker that finds the queues empty ends, and is
     * marked finished under this lock, so request() does not count on it.
     */
    public synchronized boolean hasRequest(HTTPRequestThread worker) {
        worker.finished = !hasRequest();
        return !worker.finished;
    }

    /**
     * Strict priority, and FIFO within a level. With high [A] and normal [B, C], successive calls
     * return A, then B, then C, then null once all lists are empty. A low request waits as long as
     * any higher list is non-empty.
     */
    public synchronized BaseRequest nextRequest() {
        BaseRequest request = null;
        if (HIGH_LEVEL_LIST.size() > 0) {
            request = HIGH_LEVEL_LIST.get(0);
            HIGH_LEVEL_LIST.remove(0);
        } else if (NORMAL_LEVEL_LIST.size() > 0) {
            request = NORMAL_LEVEL_LIST.get(0);
            NORMAL_LEVEL_LIST.remove(0);
        }else if(LOW_LEVEL_LIST.size() > 0){
            request = LOW_LEVEL_LIST.get(0);
            LOW_LEVEL_LIST.remove(0);
        }
        return request;
    }

    /**
     * This static method is not synchronized itself. It empties the current instance through
     * removeRequest() and then drops the reference, so the next shareInstance() builds a new one.
     * It does nothing if no instance exists yet.
     */
    public static void clear() {
        if (requestUtil == null) {
            return;
        }
        requestUtil.removeRequest();
        requestUtil = null;
    }

    /**
     * Empties the queues and both workers' lists. Delegates are nulled before each list is
     * cleared, so those requests keep no callback target. A worker's list is read under its own
     * lock, which the worker holds while it adds to it.
     */
    public synchronized void removeRequest() {
        this.HIGH_LEVEL_LIST.clear();
        this.NORMAL_LEVEL_LIST.clear();
        this.LOW_LEVEL_LIST.clear();

        // Only the workers currently held in threadF and threadS are reached. A worker already
        // replaced by request() keeps its list untouched.
        List<BaseRequest> requestListF = threadF.requestList;
        List<BaseRequest> requestListS = threadS.requestList;

        if (requestListF != null) {
            synchronized (requestListF) {
                for (BaseRequest request : requestListF) {
                    if (request != null && request.delegate != null) {
                        request.delegate = null;
                    }
                }
                requestListF.clear();
            }
        }

        if (requestListS != null) {
            synchronized (requestListS) {
                for (BaseRequest request : requestListS) {
                    if (request != null && request.delegate != null) {
                        request.delegate = null;
                    }
                }
                requestListS.clear();
            }
        }
    }

    /**
     * List.remove drops at most one equal element from each level list. The delegate is nulled
     * even if the request was not queued, so a request a worker already took also loses its
     * callback target. A null argument throws NullPointerException at the delegate assignment.
     */
    public synchronized void removeRequest(BaseRequest request) {
        this.HIGH_LEVEL_LIST.remove(request);
        this.NORMAL_LEVEL_LIST.remove(request);
        this.LOW_LEVEL_LIST.remove(request);

        request.delegate = null;
    }

    /**
     * Matches type by reference identity, across the three queues and both workers' lists, and
     * nulls the delegate of every match it removes.
     */
    public synchronized void removeRequestByType(Request_Type type) {
        // Matches are gathered first and removed afterwards, because removing from a list inside
        // its own for-each loop would throw ConcurrentModificationException.
        List<BaseRequest> highList = new ArrayList<BaseRequest>();
        List<BaseRequest> normalList = new ArrayList<BaseRequest>();
        List<BaseRequest> lowList = new ArrayList<BaseRequest>();
        for (BaseRequest request : this.HIGH_LEVEL_LIST) {
            if (request.type == type) {
                highList.add(request);
            }
        }

        for (BaseRequest request : this.NORMAL_LEVEL_LIST) {
            if (request.type == type) {
                normalList.add(request);
            }
        }

        for (BaseRequest request : this.LOW_LEVEL_LIST) {
            if (request.type == type) {
                lowList.add(request);
            }
        }

        for (BaseRequest request : highList) {
            this.HIGH_LEVEL_LIST.remove(request);
            request.delegate = null;
        }

        for (BaseRequest request : normalList) {
            this.NORMAL_LEVEL_LIST.remove(request);
            request.delegate = null;
        }

        for (BaseRequest request : lowList) {
            this.LOW_LEVEL_LIST.remove(request);
            request.delegate = null;
        }

        List<BaseRequest> requestListF = threadF.requestList;
        List<BaseRequest> requestListS = threadS.requestList;

        // In a worker's list, entries whose delegate is already null are skipped, so they stay in
        // the list even when their type matches.
        if (requestListF != null) {
            synchronized (requestListF) {
                List<BaseRequest> matchedF = new ArrayList<BaseRequest>();
                for (BaseRequest request : requestListF) {
                    if (request != null && request.delegate != null) {
                        if (request.type == type) {
                            request.delegate = null;
                            matchedF.add(request);
                        }
                    }
                }
                requestListF.removeAll(matchedF);
            }
        }

        if (requestListS != null) {
            synchronized (requestListS) {
                List<BaseRequest> matchedS = new ArrayList<BaseRequest>();
                for (BaseRequest request : requestListS) {
                    if (request != null && request.delegate != null) {
                        if (request.type == type) {
                            request.delegate = null;
                            matchedS.add(request);
                        }
                    }
                }
                requestListS.removeAll(matchedS);
            }
        }
    }

    /**
     * Uses the same two-pass removal as removeRequestByType, keyed on delegate identity instead of
     * type. Passing null removes queued requests that have no delegate, but worker-list entries
     * with a null delegate fail the check below and stay.
     */
    public synchronized void removeRequestForDelegate(
            HttpRequestDelegate delegate) {
        List<BaseRequest> highList = new ArrayList<BaseRequest>();
        List<BaseRequest> normalList = new ArrayList<BaseRequest>();
        List<BaseRequest> lowList = new ArrayList<BaseRequest>();

        for (BaseRequest request : HIGH_LEVEL_LIST) {
            if (request.delegate == delegate) {
                highList.add(request);
            }
        }

        for (BaseRequest request : NORMAL_LEVEL_LIST) {
            if (request.delegate == delegate) {
                normalList.add(request);
            }
        }

        for (BaseRequest request : LOW_LEVEL_LIST) {
            if (request.delegate == delegate) {
                lowList.add(request);
            }
        }

        for (BaseRequest request : highList) {
            this.HIGH_LEVEL_LIST.remove(request);
            request.delegate = null;
        }

        for (BaseRequest request : normalList) {
            this.NORMAL_LEVEL_LIST.remove(request);
            request.delegate = null;
        }

        for (BaseRequest request : lowList) {
            this.LOW_LEVEL_LIST.remove(request);
            request.delegate = null;
        }

        List<BaseRequest> requestListF = threadF.requestList;
        List<BaseRequest> requestListS = threadS.requestList;

        if (requestListF != null) {
            synchronized (requestListF) {
                List<BaseRequest> matchedF = new ArrayList<BaseRequest>();
                for (BaseRequest request : requestListF) {
                    if (request != null && request.delegate != null) {
                        if (request.delegate == delegate) {
                            request.delegate = null;
                            matchedF.add(request);
                        }
                    }
                }
                requestListF.removeAll(matchedF);
            }
        }

        if (requestListS != null) {
            synchronized (requestListS) {
                List<BaseRequest> matchedS = new ArrayList<BaseRequest>();
                for (BaseRequest request : requestListS) {
                    if (request != null && request.delegate != null) {
                        if (request.delegate == delegate) {
                            request.delegate = null;
                            matchedS.add(request);
                        }
                    }
                }
                requestListS.removeAll(matchedS);
            }
        }
    }
}
