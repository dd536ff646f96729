/*
 * Collects statistics records and posts them through a Reporter in two pipelines that share one
 * requestQueue. Pending request records (funId below 1000) are kept in the RequestDb cache and
 * drained by runLoop. Records with funId above 1000 are loaded from RecordDao, filtered by
 * per-channel rules in advMap, and drained by postAdvLoop. Fetchers refresh ctrlMap and advMap,
 * and those maps drive grouped periodic posts whose results route stored records back into the
 * queue. Work runs on the "statistic-thread" handler, a single-thread executor and the Sender,
 * with lock guarding map replacement and syncLock serializing storage refills.
 */
package com.galtenor.staticslio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.galtenor.staticslio.annotation.ColumnAlias;
import com.galtenor.staticslio.annotation.Persistent;
import com.galtenor.staticslio.bean.ActionRecord;
import com.galtenor.staticslio.bean.BaseRecord;
import com.galtenor.staticslio.bean.ChannelRecord;
import com.galtenor.staticslio.bean.CtrlRecord;
import com.galtenor.staticslio.bean.DetailRecord;
import com.galtenor.staticslio.bean.ErrorRecord;
import com.galtenor.staticslio.bean.EventRecord;
import com.galtenor.staticslio.bean.ExitRecord;
import com.galtenor.staticslio.bean.RequestRecord;
import com.galtenor.staticslio.bean.StartRecord;
import com.galtenor.staticslio.report.Reporter;
import com.galtenor.staticslio.report.ReporterFactory;
import com.galtenor.staticslio.db.RecordDao;
import com.galtenor.staticslio.db.RecordTable;
import com.galtenor.staticslio.cache.RequestDb;
import com.galtenor.staticslio.net.AdvFetcher;
import com.galtenor.staticslio.net.AdvPost;
import com.galtenor.staticslio.net.CtrlFetcher;
import com.galtenor.staticslio.net.CtrlPost;
import com.galtenor.staticslio.net.Sender;
import com.galtenor.staticslio.util.CommonUtil;
import com.galtenor.staticslio.util.DeviceUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class StatisticsManager {

	Context context;
	/**
	 * Preferences named "ctrl_sp_" plus the package name; they hold ctrl_last_get_time and the
	 * first_run_time read when a control fetch starts.
	 */
	protected SharedPreferences prefs;
	protected SharedPreferences.Editor prefsEditor;
	/**
	 * True while runLoop is not running. startLoop sets it false before entering the loop, and
	 * every exit path of runLoop sets it back to true.
	 */
	protected volatile boolean loopIdle;

	protected long lastCtrlFetchTime = 0;
	/**
	 * Throttles loadDbBeans to one full cache query every 10 seconds.
	 */
	protected long lastDbQueryTime = 0;
	protected long lastAdvFetchTime=0;

	/**
	 * Held while the contents of ctrlMap or advMap are replaced, so a fetch result and a
	 * synchronous reload do not interleave.
	 */
	protected Lock lock = new ReentrantLock();
	/**
	 * Holds both kinds of records. asPending accepts only funId below 1000, and postAdvLoop
	 * accepts only funId above 1000.
	 */
	RequestQueue requestQueue;
	protected Sender sender;
	protected HandlerThread statThread;
	protected RequestDb cacheStore;
	RecordTable advStore;
	RecordDao beanStore;
	/**
	 * Runs pushAdvData, pushCtrl and asynchronous reloads one at a time, each wrapped in a
	 * TaskWrapper.
	 */
	protected ExecutorService executor;
	/**
	 * Monitor shared by pushImmediate, pushFromDb and pushFromDbSet, so only one refill reads
	 * storage and fills the queue at a time. It is reentrant, so the recursive pushImmediate call
	 * does not block itself.
	 */
	protected Object syncLock;

	protected boolean ctrlFetchFailed = false;
	protected boolean advFetchFailed = false;
	protected boolean ctrlFetched = false;
	protected boolean advFetching = false;
	protected boolean firstRun = false;
	protected Map<String, CtrlRecord> ctrlMap;
	/**
	 * Keys are "funId,subId", as isDue builds them.
	 */
	protected Map<String, ChannelRecord> advMap;
	/**
	 * Guards postAdvLoop: dispatchTypes starts the loop only while this is false, and the loop
	 * ends once it is false again.
	 */
	protected volatile boolean advPosting = false;
	/**
	 * Bound to statThread's looper, so tasks posted here run one at a time, in post order, on that
	 * thread.
	 */
	private Handler handler;

	private static volatile StatisticsManager instance;

	/**
	 * statThread is started before getLooper is called, because a HandlerThread only has a looper
	 * once it is running.
	 */
	private StatisticsManager(Context context) {
		this.loopIdle = true;
		this.context = context;
		executor = Executors.newSingleThreadExecutor();
		requestQueue = new RequestQueue();
		cacheStore = new RequestDb(this.context);
		prefs = this.context.getSharedPreferences("ctrl_sp_"
				+ this.context.getPackageName(), Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();

		sender = Sender.getInstance(this.context);
		statThread = new HandlerThread("statistic-thread");
		statThread.start();
		handler = new Handler(statThread.getLooper());
		syncLock = new Object();
		ctrlMap = new Hashtable<String, CtrlRecord>();
		advMap = new Hashtable<String, ChannelRecord>();
		advStore = new RecordTable(this.context);
		beanStore=new RecordDao(context);

	}

	/**
	 * Double-checked locking on a volatile field. Only the first caller's context is kept, and
	 * later contexts are ignored.
	 */
	public static StatisticsManager getInstance(Context context) {
		if (instance == null) {
			synchronized (StatisticsManager.class) {
				if (instance == null) {
					instance = new StatisticsManager(context);
				}
			}
		}
		return instance;
	}

	/**
	 * The outcome is read from the record's state after report returns. State 3 counts as posted,
	 * and runLoop and postAdvLoop test the same value to choose between deleting and retrying.
	 */
	protected void postRecord(BaseRecord request) {
		if (request == null) {
			return;
		}
		if (context==null) {
			return;
		}
		Reporter reporter = ReporterFactory.getReporter(context);
		if (reporter != null) {
			reporter.report(request);
		}

		if (request.getState() == 3) {
			CommonUtil.log("a request has been posted");
		} else {
			CommonUtil.log("post fundid:" + request.getFunId() + " failed!");
		}

	}

	protected void markFinished(RequestRecord bean) {
		bean.finished = true;
	}

	/**
	 * Tasks are dropped once the executor is shut down. A rejection or other exception from
	 * execute is logged and not rethrown.
	 */
	protected void execute(Runnable runnable) {
		TaskWrapper task = new TaskWrapper();
		task.setRunnable(runnable);
		try {
			if (!executor.isShutdown())
				executor.execute(task);
		} catch (Exception e) {
			CommonUtil.logError(e);
		}
	}

	/**
	 * Strategy 0 falls through every case and collects all six record types. Any other listed code
	 * breaks after its own query, so loadBeans(4000) returns only action records. An unlisted code
	 * yields details only if it equals Constants.DETAIL_TYPE; otherwise it yields an empty list.
	 */
	private List<BaseRecord> loadBeans(int strategy) {
		List<BaseRecord> mergeResult = new ArrayList<BaseRecord>();
		switch (strategy) {
		case 0:
		case 3000:
			List<BaseRecord> eventBeans = beanStore.queryRecords(new EventRecord());
			mergeLists(eventBeans, mergeResult);
			if (strategy != 0) {
				break;
			}
		case 4000:
			List<BaseRecord> actionBeans = beanStore.queryRecords(new ActionRecord());
			mergeLists(actionBeans, mergeResult);
			if (strategy != 0) {
				break;
			}
		case 3001:
			List<BaseRecord> startBeans = beanStore.queryRecords(new StartRecord());
			mergeLists(startBeans, mergeResult);	
			if (strategy != 0) {
				break;
			}			
		case 4001:
			List<BaseRecord> exitBeans = beanStore.queryRecords(new ExitRecord());
			mergeLists(exitBeans, mergeResult);	
			if (strategy != 0) {
				break;
			}
		case 4002:
			List<BaseRecord> errorBeans = beanStore.queryRecords(new ErrorRecord());
			mergeLists(errorBeans, mergeResult);	
			if (strategy != 0) {
				break;
			}
		default:
			break;
		}
		if (strategy == Constants.DETAIL_TYPE
				|| strategy == 0) {
			List<BaseRecord> detailBeans = beanStore.queryRecords(new DetailRecord());
			mergeLists(detailBeans, mergeResult);	
		}
		return mergeResult;
	}

	protected void fetchAdvControl(final AdvFetcher fetcher) {
		// onStart marks the fetch as running and tells the fetcher whether a network is present,
		// with -1 meaning none.
		fetcher.setListener(new AdvFetcher.Listener() {

			@Override
			public void onStart() {
				advFetching = true;
				int network = DeviceUtil.getNetworkType(context);
				if (network != -1) {
					fetcher.networkOk = true;
				} else {
					fetcher.networkOk = false;
					advFetching = true;
				}

			}

			@Override
			public void onFinish(final Map<String, ChannelRecord> map,boolean state) {
				// On success, advStore is cleared first, and the new map is persisted later by
				// notifyMapChanged on the handler thread. With an empty map, both the store and
				// advMap stay empty.
				if (state) {
					lastAdvFetchTime = System.currentTimeMillis();
					advStore.clearAll();
					context.getSharedPreferences("adv_sp_"+ context.getPackageName(),Context.MODE_PRIVATE).edit().
					putLong("ctrl_last_adv_time", lastAdvFetchTime).commit();
					lock.lock();						
							try {
								advMap.clear();
								if(map != null && map.size() != 0) {
									advMap.putAll(map);
									notifyMapChanged(map);
								}
								
							} finally {
								lock.unlock();
							}					
					cacheStore.flush();
                    Intent intent = new Intent("com.android.broadcast.controlerinfo");
                    intent.putExtra("pkg_name", context.getPackageName());
                    context.sendBroadcast(intent);
					advFetchFailed=false;
					advFetching = false;						
				}
				else {
						// On failure the old advMap stays in place and its post schedule is
						// rebuilt.
						pushAdvData();						
						advFetchFailed=true;
						advFetching = false;
				
				}
			}
		});
		sender.add(fetcher);		
	}
	/******广告获取进入队列*****/

	protected void pushAdvData() {

		// Runs on the executor and does nothing without a network or with an empty advMap.
		execute(new Runnable() {
			@Override
			public void run() {
				int network = DeviceUtil.getNetworkType(context);
				if(network != -1) {
					if (advMap.size()==0) {
						return ;
					}
					// Pending adv posts are cleared first so that rescheduling does not stack
					// duplicates.
					sender.clearAdvTasks();
					HashMap<Long, ArrayList<String>> adv =new HashMap<Long, ArrayList<String>>();
					// Iterating a HashMap snapshot keeps the loop independent of fetch callbacks
					// that clear or refill advMap.
					Map<String, ChannelRecord> advMapTemp=new HashMap<String, ChannelRecord>();
					advMapTemp.putAll(advMap);
					// Channels are grouped by interval, and interval 0 is skipped. For example,
					// channel 5 and channel 7 at 60000 plus channel 9 at 300000 produce two
					// AdvPosts, one with "5,7" and one with "9". The index order follows HashMap
					// iteration.
					for (String key: advMapTemp.keySet()) {
						ChannelRecord channelRecord = advMapTemp.get(key);
						if (channelRecord!=null) {
							Long intervalTime = channelRecord.getIntervalTime();	
							CommonUtil.log("addAdvDataSchedule  intervalTime>>>" + intervalTime);
							if (intervalTime != 0) {
								if (adv.containsKey(intervalTime)) {
									adv.get(intervalTime).add(channelRecord.getChannelId()+ "");
								} else {
									ArrayList<String> indexCtrlIds = new ArrayList<String>();
									indexCtrlIds.add(channelRecord.getChannelId() + "");
									adv.put(intervalTime, indexCtrlIds);
								}
							}
						}
						
					}
					if (!adv.isEmpty()) {
						int index = 0;
						for (Long key : adv.keySet()) {
							if (adv.get(key).size() > 0) {
								StringBuffer chlIdsBuffer = new StringBuffer();
								ArrayList<String> arrayList = adv.get(key);
								Iterator<String> iterator = arrayList
										.iterator();

								while (iterator.hasNext()) {
									String ctrlId = iterator.next();
									chlIdsBuffer.append(ctrlId + ",");
								}
								// Removes the trailing comma; each list here is non-empty.
								chlIdsBuffer.deleteCharAt(chlIdsBuffer
										.length() - 1);

								final AdvPost chlPost = new AdvPost(context,
										key, chlIdsBuffer.toString(), index);
								chlPost.setListener(new AdvPost.Listener() {
									@Override
									public void onResult(String types) {
										dispatchTypes(types);
									}
								});
								index++;
								sender.add(chlPost);
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Runs on the handler thread. types is a comma-separated list of loadBeans strategy codes, and
	 * each code must parse as an int.
	 */
	private void dispatchTypes(final String types) {
		postTask(new BackgroundTask() {
			@Override
			public void runTask() {
				String[] strTypes=types.split(",");
				List<BaseRecord> resultBeans=new ArrayList<BaseRecord>();
				for (int i = 0; i < strTypes.length; i++) {
					List<BaseRecord> loadBeans=loadBeans(Integer.parseInt(strTypes[i]));
					resultBeans.addAll(loadBeans);
				}
				if (resultBeans==null||resultBeans.size()<=0) {
					return ;
				}
				
				for(BaseRecord beans : resultBeans) {
					// The log text names state 1 as posting, 2 as post-failed and 0 as normal. If
					// a stale record is reset in storage, the whole dispatch restarts as a new
					// task with a fresh load, and this pass stops.
					if (beans.getState()==1) {
						boolean success = beanStore.mergeStates(beans, 1, 0);
						if (success) {
							dispatchTypes(types);
							CommonUtil.log("STATE_POSTING>>>STATE_NORMAL");
							return;
						}
					}
					if (beans.getState()==2) {
						boolean success = beanStore.mergeStates(beans, 2, 0);
						if (success) {
							dispatchTypes(types);
							CommonUtil.log("STATE_POSTFAILED>>>STATE_NORMAL");
							return;
						}
					}
					// The record is marked as posting, in memory and in storage (from state 0),
					// before it is queued.
					beans.setState(1);
					beanStore.updateState(beans, 0);
					requestQueue.offer(beans);						
				}
				
				// postAdvLoop runs synchronously here, so the handler thread is busy with it until
				// the loop ends.
				if (advPosting==false) {
					advPosting = true;
					postAdvLoop();
				}				
			}
		});
	}

	/**
	 * With next true, advMap is reloaded later on the executor without the lock; otherwise it is
	 * reloaded now under the lock. The field ends up referring to whatever map queryAll returns,
	 * or stays cleared if that is null.
	 */
	protected void reloadAdv(boolean next) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				advMap.clear();
				if (advStore != null && advStore.queryAll() != null) {
					advMap = advStore.queryAll();
				}
			}
		};
		if (next) {
			execute(r);
		} else {
			lock.lock();
			try {
				r.run();
			} finally {
				lock.unlock();
			}
		}
	}

	protected void postAdvLoop() {
		while (true) {
			try {
				if (advPosting) {
					Thread.yield();
					// Only records with funId above 1000 are posted here. Any other polled record
					// leaves the queue without being posted.
					BaseRecord record = requestQueue.poll();
					BaseRecord bean = null;
					if(record!=null){
						if(record.getFunId() > 1000){
							bean = record;
						}						
					}
					CommonUtil.log("postAdvData bean:" + bean);
					if (bean == null) {
						// With an empty queue, storage is checked for due records. If none are
						// found, advPosting is cleared and the next pass exits through the else
						// branch.
						if (pushImmediate()) {
							CommonUtil.log("adv now push data from DB!");
						} else {
							CommonUtil.log("adv no data quit!");
							advPosting = false;
						}
					} else {
						// Storage state for this record goes from 2 to 1 before it is posted.
						beanStore.mergeStates(bean, 2, 1);
						if (bean.getRetryCount() < 3) {
							postRecord(bean);
						}
						if (bean.getState() == 3) {
							int success = beanStore.deleteByState(
									bean, 1);

							CommonUtil.log("postAdvData success count:" + success);
							if (success == 0) {
								CommonUtil.log("delete data failed:" + success);
								advPosting = false;
							}
						} else {
							// Retries allow three posts in all. retryCount goes 0 to 1, then 1 to
							// 2 with requeueing, and at 3 the record is stored as state 2 and the
							// loop stops.
							bean.setRetryCount(bean.getRetryCount() + 1);
							if (bean.getRetryCount() < 3) {
								requestQueue.offer(bean);
							} else {
								advPosting = false;
								bean.setState(2);
								beanStore.updateState(bean, 1);
								CommonUtil.log("adv quit loop");
								break;
							}
						}
					}

				} else {
					CommonUtil.log("adv quit post!");
					break;
				}
			} catch (Exception e) {
				// Clearing advPosting makes the next pass leave the loop rather than spin on a
				// failing record.
				advPosting = false;
				CommonUtil.logError(e);
			}
		}
	}

	protected boolean pushImmediate() {
		boolean haveImmediateBean = false;
		synchronized (syncLock) {
			// Loads every record type at once (strategy 0).
			List<BaseRecord> source = loadBeans(0);
			if (source != null && source.size() != 0) {
				for (BaseRecord beans : source) {
					if (beans.getState()==1) {
						boolean success = beanStore.mergeStates(beans, 1, 2);
						if (success) {
							// the rest of this list is stale: the fresh pass queues what is due
							return pushImmediate();
						}
					}						

					boolean checkImmediate = isDue(beans);
					CommonUtil.log("checkImmediate:" + checkImmediate);
					if (checkImmediate) {
						haveImmediateBean = true;
						beans.setState(1);
						// The state is written as an update from state 0, and from state 2 if no
						// row was in state 0. The record is queued either way.
						int updateState = beanStore.updateState(beans,
								0);
						if (updateState==0) {
							beanStore.updateState(beans,
									2);
						}
						requestQueue.offer(beans);
					}
				}
			}

			return haveImmediateBean;
		}
	}

	/**
	 * A record is due in two cases. The first is a DetailRecord with net flag 1073741824 whose
	 * last download is less than Config.lockWindow ago. The second is a funId between 1000 and
	 * 2000 with a non-expired channel rule keyed "funId,subId".
	 */
	protected boolean isDue(BaseRecord beans) {
		if (beans instanceof DetailRecord && CommonUtil.toNetFlag(((DetailRecord)beans).getNetType()) == 1073741824) {
			long currentDownLoadTime = CommonUtil.getDownloadTime(context);
			long now = System.currentTimeMillis();
			if(currentDownLoadTime > 0&&(now-currentDownLoadTime)>0 && now - currentDownLoadTime < Config.lockWindow) {
				return true;
			}
		}
		
		/*********广告控制逻辑**********/
		final long postId=beans.getFunId();
		if (postId>1000&&postId<2000&&advMap!=null) {
			String key=postId+","+beans.getSubId();
			ChannelRecord channelRecord = advMap.get(key);
			if (channelRecord!=null&&channelRecord.getExpireTime() > System.currentTimeMillis()) {
				int counter = channelRecord.getCounterFlags();
				if (counter > 0) {
					// Bits are scanned from 2 upward by doubling, and the first set bit alone
					// decides. For example, counter 6 (binary 110) checks only showCnt. Counter 1
					// never enters the loop and gives false.
					for(int i = 2;i <= counter;i <<= 1) {
						if ((i & counter) != 0) {
							return checkCounter(beans,i);
						}
						if(i < Integer.MAX_VALUE){
							continue;
						}else{
							break;
						}
					}	
				}	
			}
		}
		return false;
	}

	/**
	 * Maps a single counter bit to the alias of the field it tests. Bits above 1024, or any other
	 * value, give false.
	 */
	private boolean checkCounter(BaseRecord beans, int i) {
		boolean checkBeanValue=false;
		switch (i) {
		case 2:
			checkBeanValue = checkFlag(beans, "showCnt");
			break;
		case 4:
			checkBeanValue = checkFlag(beans, "clickCnt");
			break;
		case 8:
			checkBeanValue = checkFlag(beans, "askCnt");
			break;
		case 16:
			checkBeanValue = checkFlag(beans, "askSuccCnt");
			break;
		case 32:
			checkBeanValue = checkFlag(beans, "downCnt");
			break;
		case 64:
			checkBeanValue = checkFlag(beans, "downSuccCnt");
			break;
		case 128:
			checkBeanValue = checkFlag(beans, "installCnt");
			break;
		case 256:
			checkBeanValue = checkFlag(beans, "installSuccCnt");
			break;
		case 512:
			checkBeanValue = checkFlag(beans, "launchCnt");
			break;
		case 1024:
			checkBeanValue = checkFlag(beans, "deleteCnt");
			break;			
		default:
			checkBeanValue=false;
			break;
		}
		return checkBeanValue;
	}

	protected boolean checkFlag(BaseRecord beans, String strName) {
		Field[] fields = beans.getClass().getDeclaredFields();
		boolean isCounter=false;
		for (int i = 0; i < fields.length; i++) {
			Field field=fields[i];
			field.setAccessible(true);
			ColumnAlias alias = field.getAnnotation(ColumnAlias.class);
			Persistent persistent = field.getAnnotation(Persistent.class);
			if (alias!=null&&persistent ==null) {
				try {
					String value = String.valueOf(field.get(beans));
					String name = alias.value();
					CommonUtil.log("checkBeanValue name:"+name+"   "+strName);	
					if (strName!=null&&name.equalsIgnoreCase(strName)) {
						isCounter=true;
					}
					if (isCounter) {
						return value!=null&&!value.equals("null")&&!value.equals("0")&&!value.equals("false");
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}	
		}
		return false;
	}

	/**
	 * Null or empty lists are skipped, and the target list is returned for chaining.
	 */
	private List mergeLists(List<BaseRecord> findBeans, List<BaseRecord> value) {
		if (findBeans!=null&&findBeans.size()>0) {
			value.addAll(findBeans);
		}
		return value;
	}

	public RequestRecord findBean(String jsonDetail) {
		return cacheStore.findRecord(jsonDetail);
	}

	/**
	 * The map's type is taken from the class of its first value, which must match ChannelRecord or
	 * CtrlRecord exactly. An empty map sends no broadcast.
	 */
	protected void notifyMapChanged(final Map<String, ?> map) {
		postTask(new BackgroundTask() {
			
			@Override
			protected void runTask() {
				Set<String> keySet = map.keySet();
				Class valueClass = null;
				Iterator<String> iterator = keySet.iterator();
				while (iterator.hasNext()) {
					String key = iterator.next();
					Object value = map.get(key);
					valueClass = value.getClass();
					break;
				}
				if (valueClass!=null) {
					if (valueClass.equals(ChannelRecord.class)) {
						// Persists the map, then rebuilds the post schedule from advMap.
						advStore.insertAll((Map<String, ChannelRecord>)map);
						pushAdvData();
					}
					if(valueClass.equals(CtrlRecord.class)) {
						cacheStore.saveCtrlMap((Map<String, CtrlRecord>) map);
						pushCtrl();
					}
					
					Intent intent = new Intent(
							"com.android.broadcast.controlerinfo");
					intent.putExtra("pkg_name", context.getPackageName());
					intent.putExtra("classType", valueClass.getSimpleName());
					context.sendBroadcast(intent);	
				}

			}
		});

	}

	protected void fetchCtrl(final CtrlFetcher fetcher) {
		fetcher.setListener(new CtrlFetcher.Listener() {

			@Override
			public void onFinish(Map<String, CtrlRecord> map,boolean state) {
				// The success path mirrors fetchAdvControl: it stores the timestamp, replaces
				// ctrlMap under the lock, persists the map through notifyMapChanged, flushes the
				// cache and broadcasts.
				if (state) {
					lastCtrlFetchTime = System.currentTimeMillis();
					cacheStore.clearCtrl();
					prefsEditor.putLong("ctrl_last_get_time",
							lastCtrlFetchTime);
					prefsEditor.commit();
					lock.lock();
							try {
								ctrlMap.clear();
								if(map != null && map.size() != 0) {
									ctrlMap.putAll(map);
									notifyMapChanged(map);
								}
								
							} finally {
								lock.unlock();
							}							
					cacheStore.flush();
                    Intent intent = new Intent("com.android.broadcast.controlerinfo");
                    intent.putExtra("pkg_name", context.getPackageName());
                    context.sendBroadcast(intent);
					ctrlFetchFailed=false;
					ctrlFetched=false;					
				}else {
					// On failure the old ctrlMap is kept and its schedule rebuilt.
					pushCtrl();
					cacheStore.flush();
					ctrlFetchFailed=true;
					ctrlFetched = false;
				}		
			}

			@Override
			public void onStart() {
                if(Config.firstRun){
                	long getfirstRunTime = prefs.getLong("first_run_time", 0);
                	// 1000*60*128*15 is 115,200,000 ms, or 32 hours, after first_run_time. A
                	// missing time reads as 0, so the flag is cleared at once.
                	if (System.currentTimeMillis() - getfirstRunTime > (1000*60*128*15)) {
                		Config.firstRun = false;
                	}
                }
                firstRun = Config.firstRun;	
				// Marks a control fetch as in progress; both finish paths reset it.
				ctrlFetched=true;
				int network = DeviceUtil.getNetworkType(context);
				if (network != -1) {
					fetcher.networkOk = true;
				} else {
					fetcher.networkOk = false;
					ctrlFetchFailed=true;
				}
				
			}
		});
		sender.add(fetcher);
	}

	protected void pushCtrl() {
		// Mirrors pushAdvData: it groups control ids by interval into CtrlPosts, and their results
		// go to dispatchCtrlIds.
		execute(new Runnable() {
			@Override
			public void run() {
				int network = DeviceUtil.getNetworkType(context);
				if(network != -1) {
					if (ctrlMap.size()==0) {
						return ;
					}
					sender.clearCtrlTasks();
					HashMap<Long, ArrayList<String>> ctrl =new HashMap<Long, ArrayList<String>>();
					Map<String, CtrlRecord> ctrlMapTemp=new HashMap<String, CtrlRecord>();
					ctrlMapTemp.putAll(ctrlMap);
					for (String key: ctrlMapTemp.keySet()) {
						CtrlRecord ctrlRecord = ctrlMapTemp.get(key);
						if (ctrlRecord!=null) {
							Long intervalTime = ctrlRecord.getIntervalTime();		
							if (intervalTime != 0) {
								if (ctrl.containsKey(intervalTime)) {
									ctrl.get(intervalTime).add(ctrlRecord.getCtrlId()+ "");
								} else {
									ArrayList<String> indexCtrlIds = new ArrayList<String>();
									indexCtrlIds.add(ctrlRecord.getCtrlId() + "");
									ctrl.put(intervalTime, indexCtrlIds);
								}
							}
						}
						
					}
					if (!ctrl.isEmpty()) {
						int index = 0;
						for (Long key : ctrl.keySet()) {
							if (ctrl.get(key).size() > 0) {
								StringBuffer chlIdsBuffer = new StringBuffer();
								ArrayList<String> arrayList = ctrl.get(key);
								Iterator<String> iterator = arrayList
										.iterator();

								while (iterator.hasNext()) {
									String ctrlId = iterator.next();
									chlIdsBuffer.append(ctrlId + ",");
								}
								chlIdsBuffer.deleteCharAt(chlIdsBuffer
										.length() - 1);

								final CtrlPost chlPost = new CtrlPost(context,
										key, chlIdsBuffer.toString(), index);
								chlPost.setListener(new CtrlPost.Listener() {

									@Override
									public void onResult(String ctrlIds) {
										dispatchCtrlIds(ctrlIds);
									}
								});
								index++;
								sender.add(chlPost);
							}
						}
					}
				}
			}
		});
	}

	protected void dispatchCtrlIds(String ctrlIds) {
		// The cache query runs on the caller's thread. Re-queuing and the loop start run on the
		// handler thread.
		final LinkedList<RequestRecord> list = cacheStore.queryByCtrlIds(ctrlIds);
		if (list != null && list.size() > 0) {
			handler.post(new BackgroundTask() {
				@Override
				public void runTask() {
					Iterator<RequestRecord> iterator = list.iterator();
					while (iterator.hasNext()) {
						RequestRecord bean = iterator.next();
						retryOrDrop(bean);
					}
					startLoop(false);
				}
			});
		}
	}

	/**
	 * Same pattern as reloadAdv. ctrlMap is left referring to the map loadCtrlMap returns.
	 */
	protected void reloadCtrl(boolean next) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				ctrlMap.clear();
				if (cacheStore != null) {
					ctrlMap = cacheStore.loadCtrlMap();
				}
			}
		};
		if (next) {
			execute(r);
		} else {
			lock.lock();
			try {
				r.run();
			} finally {
				lock.unlock();
			}
		}
	}

	/**
	 * runLoop runs synchronously on the calling thread, so the "start loop task" log appears only
	 * after the loop has ended.
	 */
	protected void startLoop(boolean scheduled) {
		try {
			if (context != null) {
				int network = DeviceUtil.getNetworkType(context);
				if (network != -1) {
					if (loopIdle) {
						loopIdle = false;
						runLoop();
						CommonUtil.log("start loop task");
					} else {
						CommonUtil.log("task already running");
					}
				}
				else if (!scheduled) {
					// With no network, an unscheduled call moves queued pending records into the
					// cache for later. Draining stops at the first record asPending rejects.
					RequestRecord bean = asPending(requestQueue.poll());
					while (bean != null) {
						cacheStore.save(bean);
						bean = asPending(requestQueue.poll());
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * onStart runs on the caller's thread, and the rest runs on the handler thread. retryOrDrop
	 * only queues the record; a later startLoop call drains the queue.
	 */
	protected void postRequest(final RequestRecord record, boolean syn,
			final Callback callback) {
		if (callback != null) {
			callback.onStart();
		}
		handler.post(new BackgroundTask() {
			@Override
			public void runTask() {
				markFinished(record);
				cacheStore.insert(record);
				if (callback != null) {
					callback.onComplete();
				}
				retryOrDrop(record);

			}
		});
	}

	protected void runLoop() {
		// Collects the funIds already handled in this run, so that the storage refill skips them.
		HashSet<String> fundIds = new HashSet<String>();
		while (true) {
			try {
				if (!loopIdle) {
					Thread.yield();
					RequestRecord bean = asPending(requestQueue.poll());
					if (bean == null) {
						// The refill first takes cached records outside fundIds. If there are
						// none, it falls back to the throttled full query.
						if (pushFromDbSet(fundIds)) {
							CommonUtil.log("now push data from DB!");

						} else {
							CommonUtil.log("no data quit!");
							loopIdle = true;
						}
						// The loop ends only through loopIdle, once the queue is empty and the
						// storage refill queues nothing.
						continue;
					} else {
						fundIds.add(String.valueOf(bean.getFunId()));
					}
					if (bean.getRetryCount() < 3) {
						postRecord(bean);
					}
					// Same three-post retry rule as postAdvLoop. When the limit is reached, the
					// record is marked finished, saved to the cache and the loop ends.
					if (bean.getState() == 3) {
						cacheStore.delete(bean);
					} else {
						bean.setRetryCount(bean.getRetryCount() + 1);
						if (bean.getRetryCount() < 3) {
							requestQueue.offer(bean);
						} else {
							markFinished(bean);
							cacheStore.save(bean);
							loopIdle = true;
							CommonUtil.log("quit loop");
							break;
						}
					}
				} else {
					CommonUtil.log("quit post!");
					break;
				}
			} catch (Exception e) {
				// Setting loopIdle ends the loop on the next pass.
				loopIdle = true;
				CommonUtil.logError(e);

			}
		}
	}

	/**
	 * Compares network types as numbers. With no network (-1), any minNetwork of 0 or more sends
	 * the record to storage instead of the queue.
	 */
	protected void retryOrDrop(RequestRecord bean) {
		if (bean.minNetwork <= DeviceUtil.getNetworkType(context)) {
			requestQueue.offer(bean);
		} else {
			cacheStore.save(bean);
		}
	}

	private RequestRecord asPending(BaseRecord bean) {
		return (bean != null && bean.getFunId() < 1000) ? (RequestRecord) bean : null;
	}

	/**
	 * Starts the loop, with scheduled set to true, only if the refill queued something.
	 */
	protected void scheduleCheck() {
		handler.post(new BackgroundTask() {
			@Override
			public void runTask() {
				if (pushFromDb()) {
					startLoop(true);
				}
			}
		});
	}

	protected boolean pushFromDb() {
		synchronized (syncLock) {
			LinkedList<RequestRecord> source = loadDbBeans();
			boolean push = false;
			if (source != null && !source.isEmpty()) {
				for (RequestRecord bean : source) {
					// The network type is read again for each record, so records can split if the
					// network changes during the pass.
					if (bean.minNetwork <= DeviceUtil.getNetworkType(context)) {
						requestQueue.offer(bean);
						push = true;
					}
				}
			}
			return push;
		}
	}

	/**
	 * Returns null when called within 10000 ms of the last query. For example, a query at t and a
	 * call at t+4000 give null, while a call at t+10001 queries again.
	 */
	protected LinkedList<RequestRecord> loadDbBeans() {
		long timeNow = System.currentTimeMillis();
		LinkedList<RequestRecord> result = null;
		if (timeNow - lastDbQueryTime > 10000) {
			lastDbQueryTime = timeNow;
			result = cacheStore.queryAll();
		}
		return result;
	}

	protected boolean pushFromDbSet(HashSet<String> blackSet) {
		synchronized (syncLock) {
			LinkedList<RequestRecord> source = cacheStore.queryExcept(blackSet);
			boolean push = false;
			if (source.isEmpty()) {
				LinkedList<RequestRecord> source2 = loadDbBeans();
				if (source2 != null) {
					source.addAll(source2);
				}
			}
			if (source != null && !source.isEmpty()) {
				for (RequestRecord bean : source) {
					if (bean.minNetwork <= DeviceUtil
							.getNetworkType(context)) {
						requestQueue.offer(bean);
						push = true;
					}
				}
			}
			return push;
		}
	}

	/**
	 * Lowers the priority of the thread that runs the task, which is the handler thread, to
	 * THREAD_PRIORITY_BACKGROUND plus THREAD_PRIORITY_LESS_FAVORABLE (11). The setting stays in
	 * effect for later tasks on that thread.
	 */
	public abstract class BackgroundTask implements Runnable {

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND
					+ Process.THREAD_PRIORITY_LESS_FAVORABLE);
			runTask();
		}

		protected abstract void runTask();
	}

	public void postTask(BackgroundTask task) {
		handler.post(task);
	}
}
