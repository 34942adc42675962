package com.tools.database;

/**
 * @function 数据库事务基类
 */
public abstract class Savepoint {
     public abstract Object getPoint(); //获得操作对象
}
