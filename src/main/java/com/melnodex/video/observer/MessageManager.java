/*
 * Hands out reusable NotifyMessage records from a static pool, treated as a stack of nested
 * synchronous notifications: obtain takes the slot at depth count and release pops it. Calls must
 * pair obtain and release in last-in, first-out order. addRef and removeRef adjust every in-use
 * message with a matching key, so a traversal in progress stays aligned when receivers are added
 * or removed.
 */
package com.melnodex.video.observer;

import common.lib.base.log.Logger;

import java.util.ArrayList;

/**
 * 通知管理类，通知缓存池(避免频繁GC)
 */
public class MessageManager {
    /**
     * 默认链表池大小
     */
    private static final int POOL_SIZE = 2;

    /**
     * 通知数据池
     */
    private static ArrayList<NotifyMessage> pool = new ArrayList<>(POOL_SIZE);

    /**
     * 已取出(正在使用)的通知数量
     */
    private static int count;

    static {
        for (int i = 0; i < POOL_SIZE; i++) {
            pool.add(new NotifyMessage());
        }
    }

    /**
     * 归还一个通知数据
     */
    public static void release() {
        count--;
    }

    /**
     * 获取一个通知数据
     */
    public static NotifyMessage obtain(int key, int refCount) {
        NotifyMessage msg;
        // When every pooled slot is in use, a new message is created and kept. For example, a
        // third nested obtain grows the pool from 2 to 3.
        if (count == pool.size()) {
            msg = new NotifyMessage();
            pool.add(msg);
            Logger.e("MessageManager", "同步通知嵌套达到" + (count + 1) + "");
        } else {
            msg = pool.get(count);
        }
        msg.key = key;
        msg.position = 0;
        msg.refCount = refCount;
        count++;
        return msg;
    }

    /**
     * 增加关联的消息引用计数
     */
    public static void addRef(int key) {
        for (int i = 0; i < count; i++) {
            NotifyMessage msg = pool.get(i);
            if (msg.key == key) {
                msg.refCount++;
            }
        }
    }

    /**
     * 删除关联的消息引用计数
     */
    public static void removeRef(int key, int position) {
        for (int i = 0; i < count; i++) {
            NotifyMessage msg = pool.get(i);
            if (msg.key == key) {
                msg.refCount--;
                // Removing at or before the traversal point shifts it back one so the next
                // receiver isn't skipped. For example, position 3 with removal at 1 becomes 2.
                if (position <= msg.position) {
                    msg.position--;
                }
            }
        }
    }

    /**
     * 通知数据，规整为静态内部类
     */
    public static final class NotifyMessage {
        public int key;// 关键字
        public int position;// 遍历过的位置
        public int refCount;// 引用计数
    }
}
