package com.galtenor.staticslio.cache;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.galtenor.staticslio.StaticDataContentProvider;
import com.galtenor.staticslio.bean.CtrlRecord;
import com.galtenor.staticslio.bean.RequestRecord;
import com.galtenor.staticslio.db.BaseDao;

import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Stores the requests not yet posted and the control records, through the provider.
 */
public class RequestDb extends BaseDao<Object> {

    public RequestDb(Context context) {
        super(context);
    }

    public Uri insert(Object bean) {
        ContentValues values = new ContentValues();
        fillValues(bean, values);
        return context.getContentResolver().insert(getUri(bean), values);
    }

    /** Updates the stored request, or stores it when it is not there. */
    public void save(RequestRecord record) {
        if (update(record) == 0) {
            insert(record);
        }
    }

    public LinkedList<RequestRecord> queryAll() {
        return requests(null, null);
    }

    /** The requests whose fun id is none of funIds. */
    public LinkedList<RequestRecord> queryExcept(Collection<String> funIds) {
        return requests("funId NOT IN (" + placeholders(funIds.size()) + ")", funIds.toArray(new String[0]));
    }

    /** The requests under the control ids of the comma-separated list. */
    public LinkedList<RequestRecord> queryByCtrlIds(String ctrlIds) {
        String[] ids = ctrlIds.split(",");
        return requests("ctrlId IN (" + placeholders(ids.length) + ")", ids);
    }

    public RequestRecord findRecord(String detail) {
        LinkedList<RequestRecord> found = requests("detail=?", new String[]{detail});
        return found.isEmpty() ? null : found.getFirst();
    }

    public void saveCtrlMap(Map<String, CtrlRecord> map) {
        for (CtrlRecord record : map.values()) {
            insert(record);
        }
    }

    /** The stored control records by control id. */
    public Map<String, CtrlRecord> loadCtrlMap() {
        Map<String, CtrlRecord> map = new Hashtable<String, CtrlRecord>();
        List<Object> list = queryList(new CtrlRecord());
        if (list != null) {
            for (Object record : list) {
                map.put(String.valueOf(((CtrlRecord) record).getCtrlId()), (CtrlRecord) record);
            }
        }
        return map;
    }

    public void clearCtrl() {
        context.getContentResolver().delete(getUri(new CtrlRecord()), null, null);
    }

    /** Tells the provider's observers that the stored data changed. */
    public void flush() {
        context.getContentResolver().notifyChange(Uri.parse("content://" + StaticDataContentProvider.AUTHORITY), null);
    }

    private LinkedList<RequestRecord> requests(String selection, String[] args) {
        LinkedList<RequestRecord> result = new LinkedList<RequestRecord>();
        List<Object> list = query(new RequestRecord(), selection, args);
        if (list != null) {
            for (Object record : list) {
                result.add((RequestRecord) record);
            }
        }
        return result;
    }

    private static String placeholders(int count) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < count; i++) {
            marks.append(i == 0 ? "?" : ",?");
        }
        return marks.toString();
    }
}
