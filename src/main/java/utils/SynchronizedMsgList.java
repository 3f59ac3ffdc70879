package utils;

import com.google.common.collect.Lists;

import java.util.ArrayList;

/**
 *  The same with StateShower, but synchronized. Can be used to share information between threads.
 *  Reading the list clears it.
 */
public class SynchronizedMsgList {

    /**
     * Every access holds the instance lock.
     */
    private ArrayList<String> list = Lists.newArrayList();

    synchronized public int size(){
        return list.size();
    }

    synchronized
    public void add(String msg){
        list.add(msg);
    }

    /**
     * The copy and the clear happen under one lock, so each message is returned exactly once. A
     * message added afterwards goes to the next call.
     */
    synchronized public ArrayList<String> getList(){
        ArrayList<String> out = Lists.newArrayList(list);
        list.clear();
        return out;
    }
}
