/*
 * Maps annotated bean classes to rows of the app's content provider and runs delete, update,
 * state-change and query calls through the ContentResolver. Each call builds its content URI from
 * the bean's @Table value. It then uses reflection over the bean's declared fields: @ColumnAlias
 * fields carry column names and values, and fields also marked @Persistent act as key columns.
 * Writes pair buildWhere, which turns the key columns into "col =? and col =? " text, with
 * getKeyValues, which yields the matching arguments in the same field order. Reads create a fresh
 * bean of the argument's class for each cursor row and fill it field by field, and failures are
 * logged and become 0 or null results instead of exceptions.
 */
package com.galtenor.staticslio.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galtenor.staticslio.StaticDataContentProvider;
import com.galtenor.staticslio.annotation.ColumnAlias;
import com.galtenor.staticslio.annotation.Persistent;
import com.galtenor.staticslio.annotation.Table;
import com.galtenor.staticslio.util.CommonUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The type parameter is only a placeholder: every method takes a sample bean and works from its
 * runtime class, so one DAO instance can serve any annotated bean class.
 */
public abstract class BaseDao<BaseBean> {
    protected Context context;

    public BaseDao(Context context) {
        this.context = context;
    }

    /**
     * 删除操作
     */
    public int delete(BaseBean bean) {
        // Returns 0 when the bean has no key columns, when no key value could be read, or when the
        // resolver throws; otherwise it returns the provider's deleted row count.
        int count = 0;
        String where = buildWhere(bean);
        if (where != null) {
            try {
                ContentResolver cr = context.getContentResolver();
                List<String> keyValues = getKeyValues(bean);

                // Keeps a where clause that has ? placeholders from being sent with no arguments
                // to bind.
                if (keyValues == null || keyValues.size() == 0) return count;

                String[] strings = CommonUtil.toArray(keyValues);
                count = cr.delete(getUri(bean), where, strings);
                CommonUtil.log("delete>>>> where:" + where + " strings:" + keyValues.toString() + "    " + count);
            } catch (Exception e) {
                CommonUtil.log(e);
            }
        }
        return count;
    }

    /**
     * 更新操作
     */
    public int update(BaseBean bean) {
        String where = buildWhere(bean);
        // Without key columns no row is picked out, so none is written.
        if (where == null) return 0;
        // fillValues sets every @ColumnAlias column, key columns included, so each matched row is
        // rewritten with the key values it already has.
        ContentValues values = new ContentValues();
        fillValues(bean, values);
        int count = 0;
        try {
            ContentResolver cr = context.getContentResolver();
            String[] strings = CommonUtil.toArray(getKeyValues(bean));
            count = cr.update(getUri(bean), values, where, strings);
            CommonUtil.log("update>>>> ,where:" + where + ",strings:" + strings + ",count" + count);
        } catch (Exception e) {
            CommonUtil.log(e);
        }
        return count;
    }

    /**
     * oldState appears only in the log line; rows are matched by the key columns alone, and a bean
     * without key columns changes none.
     */
    public int updateDbState(BaseBean bean, int oldState, int desState) {
        String where = buildWhere(bean);
        if (where == null) return 0;
        String[] strings = CommonUtil.toArray(getKeyValues(bean));
        ContentValues values = new ContentValues();
        // The column name is fixed rather than taken from an annotation, so the bean's table must
        // have an mState column.
        values.put("mState", desState);
        int count = 0;
        try {
            ContentResolver cr = context.getContentResolver();
            count = cr.update(getUri(bean), values, where, strings);
            CommonUtil.log("updateState>>>> where:" + where + " oldState:" + oldState + " desState:" + desState + "  count:" + count);
        } catch (Exception e) {
            CommonUtil.log(e);
        }
        return count;
    }

    /**
     * 获取所有数据
     */
    public List<BaseBean> queryList(BaseBean bean) {
        // Stays null, not an empty list, when the cursor is null, has no rows or the query fails,
        // so callers must check for null.
        List<BaseBean> result = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(getUri(bean), null, null, null, null);
            if (cursor != null && cursor.getColumnCount() > 0 && cursor.getCount() > 0) {
                result = new ArrayList<>();
                while (cursor.moveToNext()) {
                    // One fresh bean per row keeps rows from sharing state; createEntity needs a
                    // no-argument constructor on the bean's class.
                    BaseBean temp = createEntity(bean);
                    fillEntity(cursor, temp);
                    result.add(temp);
                }
                cursor.close();
            }
            CommonUtil.log("findAll>>>> result:" + result);
        } catch (Exception e) {
            CommonUtil.log(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    /**
     * 条件查询
     *
     * @param selection     查询语句,用?代替条件输入
     * @param selectionArgs 具体条件输入
     */
    public List<BaseBean> query(BaseBean baseBean, String selection, String[] selectionArgs) {
        return query(baseBean, null, selection, selectionArgs, null);
    }

    /**
     * @param projection    查询结果集合所要包含的字段,null代表全部
     * @param selection     查询语句,用?代替条件输入
     * @param selectionArgs 具体条件输入
     * @param sortOrder     排序
     */
    public List<BaseBean> query(BaseBean baseBean, String[] projection, String selection,
                                String[] selectionArgs, String sortOrder) {
        // Same null rule as queryList. A projection that leaves out a column named by a
        // @ColumnAlias field makes fillEntity stop at that field.
        List<BaseBean> result = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(getUri(baseBean), projection, selection, selectionArgs, sortOrder);
            if (cursor != null && cursor.getColumnCount() > 0 && cursor.getCount() > 0) {
                result = new ArrayList<>();
                while (cursor.moveToNext()) {
                    BaseBean temp = createEntity(baseBean);
                    fillEntity(cursor, temp);
                    result.add(temp);
                }
            }
            CommonUtil.log("findByCondition>>>> columns:" + projection + " selection:" + selection + " selectionArgs:" + selectionArgs + " orderBy:" + sortOrder + "result:" + result);
        } catch (Exception e) {
            CommonUtil.log(e);
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * 获取表名
     */
    private String getTableName(BaseBean bean) {
        // With no @Table annotation the name is empty, so the URI carries no table name.
        Table table = bean.getClass().getAnnotation(Table.class);
        String tableName = "";
        if (table != null) {
            tableName = table.value();
        }
        return tableName;
    }

    public Uri getUri(BaseBean bean) {
        Uri.Builder builder = new Uri.Builder();
        Uri uri = null;
        try {
            uri = builder.scheme("content").authority(StaticDataContentProvider.AUTHORITY).appendPath(getTableName(bean)).build();
        } catch (Exception e) {
            CommonUtil.log(e);
        }
        return uri;
    }

    public BaseBean createEntity(BaseBean bean) {
        BaseBean entity = null;
        try {
            // Class.newInstance needs an accessible no-argument constructor; otherwise the error
            // is printed and null is returned.
            entity = (BaseBean) bean.getClass().newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    public void fillValues(BaseBean bean, ContentValues values) {
        Class<?> cls = bean.getClass();
        Field[] fields = cls.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true); // 设置些属性是可以访问的
            ColumnAlias columnAttr = field.getAnnotation(ColumnAlias.class);
            if (columnAttr != null) {
                String columnName = columnAttr.value();
                Object object = null;
                try {
                    object = field.get(bean);
                    // A null key is stored as the text "null", which its where clause matches;
                    // other null fields are stored as null.
                    String value = String.valueOf(object);
                    Persistent persistent = field.getAnnotation(Persistent.class);
                    // Only @Persistent(true) forces the text form for null. A @Persistent(false)
                    // field still counts as a key in getKeyColumns, but a null in it is written as
                    // a real null.
                    if (persistent != null && persistent.value()) {
                        values.put(columnName, value);
                    } else {
                        values.put(columnName, object == null ? null : value);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Each value is String.valueOf of a key field, so an int key 5 binds as "5" and a null key as
     * "null"; the provider compares them as bound strings.
     */
    public List<String> getKeyValues(BaseBean bean) {
        Class<?> cls = bean.getClass();
        Field[] fields = cls.getDeclaredFields();
        List<String> result = new ArrayList<>();
        for (Field field : fields) {
            field.setAccessible(true); // 设置些属性是可以访问的
            Persistent persistent = field.getAnnotation(Persistent.class);
            // only the key fields that getKeyColumns names, so each value binds to its column
            if (persistent == null || field.getAnnotation(ColumnAlias.class) == null) continue;
            try {
                result.add(String.valueOf(field.get(bean)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * With key columns id and type, the loop builds "id =? and type =? and ", and cutting at the
     * last "and " leaves "id =? and type =? ". With no key columns it returns null, and the caller
     * then writes nothing.
     */
    public String buildWhere(BaseBean bean) {
        List<String> keyList = getKeyColumns(bean);
        if (keyList == null || keyList.size() == 0) return null;
        StringBuffer where = null;
        String s = null;

        try {
            where = new StringBuffer();
            for (String key : keyList) {
                where.append(key);
                where.append(" =? and ");
            }
            s = where.toString();
            s = s.substring(0, s.lastIndexOf("and "));
        } catch (Exception e) {
            CommonUtil.log(e);
        }
        return s;
    }

    public List<String> getKeyColumns(BaseBean bean) {
        List<String> result = null;
        try {
            Class<?> cls = bean.getClass();
            Field[] fields = cls.getDeclaredFields();
            result = new ArrayList<>();
            for (Field field : fields) {
                field.setAccessible(true); // 设置些属性是可以访问的
                Persistent persistent = field.getAnnotation(Persistent.class);
                if (persistent == null) continue;
                try {
                    result.add(field.getAnnotation(ColumnAlias.class).value());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            CommonUtil.log(e);
        }
        return result;
    }

    /**
     * 填充数据库字段值到bean里面
     */
    private void fillEntity(Cursor cursor, BaseBean bean) {
        // A field whose column cannot be read into it, such as an int column holding null, keeps
        // its default; the other fields are still filled.
        try {
            // The outer try catches a column the cursor lacks: getColumnIndex gives -1, getString
            // fails outside the inner try, and every field after that one keeps its default.
            Class<?> cls = bean.getClass();
            Field[] fields = cls.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true); // 设置些属性是可以访问的
                ColumnAlias columnAttr = field.getAnnotation(ColumnAlias.class);
                if (columnAttr != null) {
                    String value = cursor.getString(cursor.getColumnIndex(columnAttr.value()));
                    try {
                        // A boolean field reads back true only for the text "true" in any letter
                        // case, so "1" gives false. Fields of other types, Integer or double
                        // included, are handed the raw string, and that assignment fails for any
                        // non-String field.
                        if (field.getType() == int.class) {
                            field.set(bean, Integer.parseInt(value));
                        } else {
                            if (field.getType() == long.class) {
                                field.set(bean, Long.parseLong(value));
                            } else if (field.getType() == float.class) {
                                field.set(bean, Float.parseFloat(value));
                            } else if (field.getType() == boolean.class) {
                                field.set(bean, Boolean.parseBoolean(value));
                            } else {
                                field.set(bean, value);
                            }
                        }
                    } catch (Exception e) {
                        CommonUtil.log(e);
                    }
                }
            }
        } catch (Exception e) {
            CommonUtil.log(e);
        }
    }
}
