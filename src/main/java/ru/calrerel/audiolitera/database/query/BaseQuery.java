/*
 * Holds the one LoadBatch that each query subclass appends to and returns, so several queries can
 * fill the same batch.
 */
package ru.calrerel.audiolitera.database.query;

import ru.calrerel.audiolitera.database.LoadBatch;

public abstract class BaseQuery
{
    private LoadBatch builder;

    public BaseQuery(LoadBatch builder){
        this.builder = builder;
    }

    protected LoadBatch getBuilder(){
        return builder;
    }
}
