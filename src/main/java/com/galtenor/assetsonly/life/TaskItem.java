/*
 * Holds one activity lifecycle record (hash code, process id, class name and a LifeCycleHelper
 * status code), filled either from lifecycle callbacks or from provider cursor rows.
 */
package com.galtenor.assetsonly.life;

public class TaskItem {
    int hash;
    int pid;
    String name;
    int status;

    public TaskItem(){

    }

    public TaskItem(int hash, int pid, String clsName, int status) {
        this.hash = hash;
        this.pid = pid;
        this.name = clsName;
        this.status = status;
    }

    @Override
    public String toString() {
        return "TaskItem{" +
                "hashCode=" + hash +
                ", pid=" + pid +
                ", name='" + name + '\'' +
                ", status=" + status +
                '}';
    }
}
