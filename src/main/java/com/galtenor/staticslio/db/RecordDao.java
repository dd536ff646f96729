/*
 * Persists record objects through the content resolver and turns them into delimited strings. Rows
 * are addressed by their mState value: updateState and deleteByState work on one state, and
 * mergeStates folds rows of one state into rows of another whose persistent values match.
 * copyAnnotatedFields and setFieldValue move field values between those rows by reflection,
 * summing int and long counters, appending to stringKey1 and overwriting the rest. queryRecords
 * reads the stored rows and gives each a '||'-joined data string whose layout depends on the
 * requested record type. All database access goes through the context held by BaseDao.
 */
package com.galtenor.staticslio.db;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.galtenor.staticslio.Constants;
import com.galtenor.staticslio.annotation.ColumnAlias;
import com.galtenor.staticslio.annotation.Persistent;
import com.galtenor.staticslio.bean.ActionRecord;
import com.galtenor.staticslio.bean.BaseRecord;
import com.galtenor.staticslio.bean.DetailRecord;
import com.galtenor.staticslio.bean.ErrorRecord;
import com.galtenor.staticslio.bean.EventRecord;
import com.galtenor.staticslio.bean.ExitRecord;
import com.galtenor.staticslio.bean.StartRecord;
import com.galtenor.staticslio.util.CommonUtil;
import com.galtenor.staticslio.util.DeviceUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * Operate record to database
 *
 */
public class RecordDao extends BaseDao {
	
	public RecordDao(Context context){
		super(context);
	}
	

	/**
	 * The record carries newState only while updateDbState runs and is restored afterward, so the
	 * caller's object keeps its state; the return value is updateDbState's row count.
	 */
	public int updateState(BaseRecord record,int newState){
		int count = 0;
		int oldState = record.getState();
		record.setState(newState);
		count = updateDbState(record, newState, oldState);
		record.setState(oldState);
		return count;
	}
	
	/**
	 * Deletes every row whose mState equals state in the record's table. The record itself is left
	 * holding state. Nothing is deleted when getKeyValues yields no values, and 0 is returned on
	 * exception.
	 */
	public int deleteByState(BaseRecord record,int state){
		int count = 0;
		
		record.setState(state);
		try {
			ContentResolver resolver = context.getContentResolver();
			// The key values only gate the delete and feed the log line; the where clause filters
			// on mState alone, e.g. state 2 gives whereArgs {"2"}.
			List<String> strings = getKeyValues(record);
			if(strings != null && strings.size() != 0){
				String[] whereArgs={""+state};
				count = resolver.delete(getUri(record), "mState=?", whereArgs);
				CommonUtil.log("delete>>>> where:mState=?" + " strings:"+strings.toString()+"    "+count);
			}
		} catch (Exception e) {
			CommonUtil.logException(e);
		}
		return count;
	}
	
	/**
	 * Returns false when there are no fromState rows. When fromState rows exist but no toState
	 * rows, each fromState row goes through updateState and false is still returned. Otherwise
	 * each fromState row is paired with the first toState row whose persistent values, minus
	 * mState, match index by index ignoring case, e.g. ["Home","5"] matches ["home","5"]; the pair
	 * is merged, and the result becomes true once any merged update reports a changed row.
	 */
	public boolean mergeStates(BaseRecord record,int fromState,int toState){
		boolean result = false;
		List<BaseRecord> fromList = query(record, "mState=?", new String[]{""+fromState});
		List<BaseRecord> toList = query(record, "mState=?", new String[]{""+toState});
		if((fromList == null || fromList.size() == 0)&&(toList == null||toList.size() == 0)){
			return false;
		}else if(fromList == null||fromList.size() ==0) {
			return false;
		}else if( toList == null||toList.size() == 0){
			for(BaseRecord fromRecord : fromList){
				List<String> fromValues = getAnnotatedValues(fromRecord, "mState");
				if(fromValues==null||fromValues.size()==0){
					result = false;
					break;
				}else{
					fromRecord.setState(toState);
					int count = updateState(fromRecord, fromState);
					CommonUtil.log("mergeDataToDB " + "  updataDBState  count=" + count);
				}
				
			}
			return false;

		}
		for(BaseRecord fromRecord : fromList){
			List<String> fromValues = getAnnotatedValues(fromRecord, "mState");
			if(fromValues==null||fromValues.size()==0){
				// A fromState row with no persistent values ends the whole outer loop, leaving
				// later rows unmerged.
				break;
			}else{
				Iterator<BaseRecord> iterator = toList.iterator();
				while(iterator.hasNext()){
					boolean hit = true;
					BaseRecord toRecord = iterator.next();
					List<String> annotatedValues = getAnnotatedValues(toRecord,"mState");
					// A toState row with no comparable values stops the merge at once, returning
					// whatever earlier merges achieved.
					if(annotatedValues==null||annotatedValues.size()==0){
						return result;
					}
					if(fromValues.size()==annotatedValues.size()){
						for(int i=0;i<annotatedValues.size();i++){
							// One differing value is enough to reject the row; the loop still runs
							// over the remaining values.
							if(!fromValues.get(i).equalsIgnoreCase(annotatedValues.get(i))){
								hit=false;
							}
						}
						if(hit){
							// The fromState row is deleted and the matched toState row takes the
							// merged values. The break only leaves the inner loop, so later
							// fromState rows are still merged.
							toRecord = copyAnnotatedFields(toRecord,fromRecord);
							delete(fromRecord);
							int updateCount=update(toRecord);
							// An update that changes no row ends the merge; the fromState row was
							// deleted just before.
							if(updateCount==0){
								return result;
							}else{
								result = true;
								break;
							}
						}
					}else{
						// A value-count mismatch also stops the merge instead of moving on to the
						// next toState row.
						return result;
					}
				}
			}
			
		}
		return result;
	}
	
	/**
	 * Copies each ColumnAlias-annotated field declared directly on the broker's class
	 * (getDeclaredFields skips inherited fields) into the same-named field of the receiver through
	 * setFieldValue, which decides whether the value overwrites, sums or appends. The string form
	 * of the value is parsed back to int, long or boolean to match the field type, and values
	 * CommonUtil.isValid rejects are skipped. The receiver is changed in place and returned; an
	 * exception, e.g. a parse failure, stops copying the remaining fields and is only printed.
	 */
	public BaseRecord copyAnnotatedFields(BaseRecord receiveRecord,BaseRecord brokerRecord){
		try {

			Field[] fields = brokerRecord.getClass().getDeclaredFields();
			for (Field field : fields) {

				field.setAccessible(true);
				Object object = field.getAnnotation(ColumnAlias.class);
				if (object == null) {
					continue;
				}
				String name = field.getName();
				if(name!=null){
					String valueString = String.valueOf(field.get(brokerRecord));
					if (CommonUtil.isValid(valueString)) {
						if (  field.getType() == int.class ) {

							setFieldValue(receiveRecord,name,Integer.parseInt(valueString));
						} else if ( field.getType() ==long.class){
							setFieldValue(receiveRecord,name,Long.parseLong(valueString));
						}else if ( field.getType() ==boolean.class){
							setFieldValue(receiveRecord,name,Boolean.parseBoolean(valueString));
						}
						else {
							setFieldValue(receiveRecord,name,valueString);
						}
					}
				}
				
			}
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		return receiveRecord;
	}

	/**
	 * Looks up the receiver's declared field by name and applies its merge rule: mState is left
	 * alone, lastTime and longKey2 take the new long, stringKey1 gets the new text appended after
	 * a comma, Persistent fields are overwritten, other int and long fields are summed, e.g. count
	 * 3 plus 2 gives 5, and any remaining field is overwritten. A name matching no field leaves
	 * the record unchanged.
	 */
	private BaseRecord setFieldValue(BaseRecord receiveRecord,String fieldNameToModify, Object newValue) {
		try {

			Field[] fields = receiveRecord.getClass().getDeclaredFields();
			for (Field field : fields){
				
					field.setAccessible(true);
					String name = field.getName();
					if (fieldNameToModify != null
							&& name.equals(fieldNameToModify)){
						// oldValue is the string form of the current value and is the base for
						// summing and appending.
						String oldValue=String.valueOf(field.get(receiveRecord));
						if(name.equalsIgnoreCase("mState")){
							// the state column is never merged
						}else if(name.equalsIgnoreCase("lastTime")||name.equalsIgnoreCase("longKey2")){
							field.set(receiveRecord,Long.valueOf(newValue.toString()));
						}else if(name.equalsIgnoreCase("stringKey1")){
							// With oldValue "a,b" and new value "c" the result is "a,b,c"; an
							// empty old value takes the new text as is, untrimmed.
							String mergedValue=newValue.toString();
							if(!TextUtils.isEmpty(oldValue)){
								mergedValue=",".concat(mergedValue);
								mergedValue=oldValue.concat(mergedValue);
								mergedValue=trimToLimit(mergedValue);
							}
							field.set(receiveRecord,mergedValue);
						}else{
							boolean merge =false;
							Persistent annotation = field.getAnnotation(Persistent.class);
							if(annotation!=null){
								merge = true;
							}
							if(merge){
								if(field.getType() ==int.class ){
									field.set(receiveRecord,Integer.valueOf(newValue.toString()));
								}else if(field.getType() ==long.class ){
									field.set(receiveRecord,Long.valueOf(newValue.toString()));
								}else if(field.getType() ==boolean.class ){
									field.set(receiveRecord,Boolean.parseBoolean(newValue.toString()));
								}else{
									field.set(receiveRecord,newValue.toString());
								}
								// Persistent fields are the ones mergeStates matched on, so they
								// are overwritten rather than summed, and the search ends here.
								return receiveRecord;
							}else if(field.getType() ==int.class ){
								// Summing parses oldValue, so a non-numeric current value throws
								// and is caught below with the field unchanged; int addition that
								// overflows wraps silently.
								int sum = Integer.parseInt(oldValue);
								sum+=Integer.valueOf(newValue.toString());
								field.set(receiveRecord,Integer.valueOf(sum));
							}else if(field.getType() ==long.class ){
								long sum = Long.parseLong(oldValue);
								sum+=Long.valueOf(newValue.toString());
								field.set(receiveRecord,Long.valueOf(sum));
							}else if(field.getType() ==boolean.class ){
								field.set(receiveRecord,Boolean.parseBoolean(newValue.toString()));
							}else{
								field.set(receiveRecord,newValue.toString());
							}
								
							
						}
					}
				} 
		} catch (Exception localException) {
			localException.printStackTrace();
		

		}
		return receiveRecord;
	}
		/**
		 * Each recursive step removes text up to and including the first comma, e.g. a
		 * 300-character "old,new..." loses "old,". Recursion stops once the value is 256
		 * characters or shorter or holds no comma, so a single entry longer than 256 characters is
		 * returned whole.
		 */
		private String trimToLimit(String value) {

		String trimmed;
			// drops the oldest comma-separated entries while the value is longer than 256 chars
			if (value.length() > 256 && value.indexOf(",") >= 0)
		{
			try {
					trimmed=value.substring(value.indexOf(",")+1);
					trimmed=trimToLimit(trimmed);
					return trimmed;
			} catch (Exception e) {
					e.printStackTrace();
		}
	}
			return value;

	}

	/**
	 * Get the values of all fields annotated by {@link Persistent}, except the given column
	 * 
	 * @param rObject the record object
	 * @param notInColName the column name could not in the return list
	 * @return A list of field values
	 */
	public List<String> getAnnotatedValues(BaseRecord rObject,String notInColName) {

		// Values follow the order getDeclaredFields returns for the record's own class;
		// mergeStates compares two such lists index by index.
		Field[] fields = rObject.getClass().getDeclaredFields();
		List<String> values = new ArrayList<String>();
		for (Field field : fields) {
			field.setAccessible(true);
			Object object = field.getAnnotation(Persistent.class);
			if (object == null) {
				continue;
			}
			try {
				if(!field.getName().equalsIgnoreCase(notInColName)){
					// A null field is added as the string "null", so two null fields compare equal
					// in mergeStates.
					values.add(String.valueOf(field.get(rObject)));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return values;
	}


	@Override
	public List queryList(Object obj) {
		// A non-BaseRecord argument throws ClassCastException.
		return queryRecords((BaseRecord) obj);
	}
	
	
	/**
	 * Returns null when BaseDao finds no rows; otherwise builds each row's data string from the
	 * record fields plus app key, channel ids and version code, read once per call. The requested
	 * record's type, not each row's, selects the layout, and every row is cast to that type's
	 * class. A type matching neither a case nor DETAIL_TYPE gives an empty list, not null.
	 */
	public List<BaseRecord> queryRecords(BaseRecord record) {
		List<BaseRecord> retList = null;
		List<BaseRecord> tempList = super.queryList(record);
		if (tempList == null || tempList.size() == 0) {
			retList = null;
		} else {
			retList = new ArrayList<BaseRecord>();
			String appKey = DeviceUtil.getAppKey(context);
			String mainChId = CommonUtil.getMetaData(context, "MainChId");
			String subChId = CommonUtil.getMetaData(context, "SubChId");
			String versionCode = CommonUtil.getMetaData(context, "VersionCode");
			// model, osVersion and language are used only in the detail layout.
			String model = CommonUtil.getModel();
			String osVersion = CommonUtil.getOsVersion();
			String language = CommonUtil.getLanguage();
			int type=record.getRecordType();
			
			switch (type) {
			
			case 3001: {
				// Gives e.g. "3001||key||main||sub||ver||count||time||value": count and time come
				// before value here, unlike the event layout.
				for (BaseRecord startObj : tempList) {
					StartRecord startRecord = (StartRecord)startObj;
					StringBuffer data = new StringBuffer();
					data.append(startRecord.getRecordType() + "||");
					data.append(appKey + "||");
					data.append(mainChId + "||");
					data.append(subChId + "||");
					data.append(versionCode + "||");
					data.append(startRecord.getCount() + "||");
					data.append(startRecord.getTime() + "||");
					data.append(startRecord.getValue());
					startRecord.setData(data.toString());
					retList.add(startRecord);
				}

				break;
			}
			case 3000: {
				for (BaseRecord eventObj : tempList) {
					EventRecord eventRecord = (EventRecord )eventObj;
					StringBuffer data = new StringBuffer();
					data.append(eventRecord.getRecordType() + "||");
					data.append(appKey + "||");
					data.append(mainChId + "||");
					data.append(subChId + "||");
					data.append(versionCode + "||");
					// The event layout puts key and value before time and has no count.
					data.append(eventRecord.getKey() + "||");
					data.append(eventRecord.getValue() + "||");
					data.append(eventRecord.getTime());
					eventRecord.setData(data.toString());

					retList.add(eventRecord);

				}

				break;
			}
			case 4000: {
				// Same field order as the exit layout: key, value, count, time.
				for (BaseRecord actionObj : tempList) {
					ActionRecord actionRecord = (ActionRecord)actionObj;
					StringBuffer data = new StringBuffer();
					data.append(actionRecord.getRecordType() + "||");// recordType
					data.append(appKey + "||");
					data.append(mainChId + "||");
					data.append(subChId + "||");
					data.append(versionCode + "||");
					data.append(actionRecord.getKey() + "||");
					data.append(actionRecord.getValue() + "||");
					data.append(actionRecord.getCount() + "||");
					data.append(actionRecord.getTime());
					actionRecord.setData(data.toString());

					retList.add(actionRecord);

				}

				break;
			}
			case 4001: {

				for (BaseRecord exitObj : tempList) {
					ExitRecord exitRecord = (ExitRecord)exitObj;
					StringBuffer data = new StringBuffer();
					data.append(exitRecord.getRecordType() + "||");
					data.append(appKey + "||");
					data.append(mainChId + "||");
					data.append(subChId + "||");
					data.append(versionCode + "||");
					data.append(exitRecord.getKey() + "||");
					data.append(exitRecord.getValue() + "||");
					data.append(exitRecord.getCount() + "||");
					data.append(exitRecord.getTime());
					exitRecord.setData(data.toString());

					retList.add(exitRecord);

				}

				break;
			}
			case 4002: {
				// The error layout matches the start layout: count, time, value.
				for (BaseRecord errorObj : tempList) {
					ErrorRecord errorRecord = (ErrorRecord)errorObj;
					StringBuffer data = new StringBuffer();
					data.append(errorRecord.getRecordType() + "||");
					data.append(appKey + "||");
					data.append(mainChId + "||");
					data.append(subChId + "||");
					data.append(versionCode + "||");
					data.append(errorRecord.getCount() + "||");
					data.append(errorRecord.getTime() + "||");
					data.append(errorRecord.getValue());
					errorRecord.setData(data.toString());

					retList.add(errorRecord);

				}

				break;
			}
			default:
				break;
			}
			// The detail layout is checked after the switch; it adds device fields and passes the
			// key through CommonUtil.formatValue, which no other layout applies.
			if (type == Constants.DETAIL_TYPE) {
				for (BaseRecord detailObj : tempList) {
					DetailRecord detailRecord = (DetailRecord)detailObj;
					StringBuffer data = new StringBuffer();
					data.append(detailRecord.getRecordType() + "||");
					data.append(appKey + "||");
					data.append(mainChId + "||");
					data.append(subChId + "||");
					data.append(versionCode + "||");
					data.append(CommonUtil.formatValue(detailRecord.getKey()) + "||");
					data.append(detailRecord.getCount() + "||");
					data.append(detailRecord.getTime() + "||");
					data.append(detailRecord.getImei() + "||");
					data.append(detailRecord.getImsi() + "||");
					data.append(detailRecord.getValue() + "||");
					data.append(detailRecord.getMac() + "||");
					data.append(detailRecord.getAndroidId() + "||");
					data.append(detailRecord.getScreenWidth() + "||");
					data.append(detailRecord.getScreenHeight() + "||");
					data.append(detailRecord.getDensity() + "||");
					data.append(detailRecord.getCpuAbi() + "||");
					data.append(detailRecord.getTotalMemory() + "||");
					data.append(detailRecord.getTotalStorage() + "||");
					data.append(detailRecord.getNetworkType() + "||");
					data.append(detailRecord.getOperator() + "||");
					data.append(detailRecord.getCountry() + "||");
					data.append(detailRecord.getTimeZone() + "||");
					data.append(detailRecord.getSdkVersion() + "||");
					data.append(model + "||");
					data.append(osVersion + "||");
					data.append(language);
					
					detailRecord.setData(data.toString());
					retList.add(detailRecord);
				}
			}
		}

		return retList;
	}
}
