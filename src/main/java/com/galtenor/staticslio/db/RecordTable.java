/*
 * Stores channel records through the content resolver at the GenericDao's uri: insertAll writes a
 * map of records row by row, queryAll reads every row back into a map keyed by "mainChId,subChId",
 * and clearAll deletes all rows.
 */
package com.galtenor.staticslio.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.galtenor.staticslio.bean.ChannelRecord;
import com.galtenor.staticslio.util.CommonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads and writes {@link ChannelRecord}s through the content resolver.
 *
 */
public class RecordTable extends GenericDao<ChannelRecord> {

	
	public RecordTable(Context context) {
		super(context);

	}

	/**
	 * Map keys are ignored; the uri of the last insert is returned, null for an empty map, and an
	 * exception stops the remaining inserts.
	 */
	public Uri insertAll(Map<String, ChannelRecord>map){
		ContentResolver resolver = context.getContentResolver();
		Uri uri = null;
			try {
				Set<String> keySet = map.keySet();
				for(String key : keySet){
					ChannelRecord record = map.get(key);
					ContentValues values = new ContentValues();
					fillValues(record, values);

					uri = resolver.insert(getUri(),values);
				}

			} catch (Exception e) {
				CommonUtil.logException(e);
			}
			

		return uri;
	}

	
	/**
	 * Returns null when there are no rows; e.g. channel 10 and sub-channel 2 give key "10,2", and
	 * a later row with the same pair replaces the earlier one.
	 */
	public Map<String,ChannelRecord>queryAll() {
		Map<String,ChannelRecord> retMap = new HashMap<String,ChannelRecord>();
		List<ChannelRecord> list = findAll();
		if (list == null || list.size() <= 0) {
			retMap = null;
		} else {
			for(ChannelRecord record : list){
				retMap.put(record.getMainChId() + "," +record.getSubChId(), record);
			}
			
		}
		return  retMap;
	}


	public int clearAll() {
		int result = 0;

		try {
			ContentResolver resolver = context.getContentResolver();

			// A null selection deletes every row; 0 is returned on exception.
			result = resolver.delete(getUri(), null, null);
		} catch (Exception e) {
			CommonUtil.logException(e);
		}
		return result;
	}

	

}
