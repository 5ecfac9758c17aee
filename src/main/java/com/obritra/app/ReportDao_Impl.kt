/*
 * Implements ReportDao on Room's SQLite statement API for the reports table. The list of page
 * images goes through Converters to one text column and the date to a Long, and getByID reverses
 * both. getAll reads only id, name and date, so lists never load the images. Deletes go either
 * through the entity adapter, matched on id alone, or through execute with raw SQL.
 */
package com.obritra.app

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class ReportDao_Impl(
  __db: RoomDatabase,
) : ReportDao {
  private val __db: RoomDatabase = __db

  private val __converters: Converters = Converters()

  /**
   * insertAndReturnId yields the row id SQLite assigned, because nullif turns an id of 0 into
   * NULL.
   */
  private val __insertAdapterOfReport: EntityInsertAdapter<Report> = object : EntityInsertAdapter<Report>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `reports` (`name`,`date`,`images`,`id`) VALUES (?,?,?,nullif(?, 0))"

    protected override fun bind(statement: SQLiteStatement, entity: Report) {
      statement.bindText(1, entity.name)
      statement.bindLong(2, __converters.fromLocalDate(entity.date))
      statement.bindText(3, __converters.fromList(entity.images))
      statement.bindLong(4, entity.id)
    }
  }

  /**
   * Only the id is bound, so the other fields of the passed Report need not match the stored row.
   */
  private val __deleteAdapterOfReport: EntityDeleteOrUpdateAdapter<Report> = object : EntityDeleteOrUpdateAdapter<Report>() {
    protected override fun createQuery(): String = "DELETE FROM `reports` WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: Report) {
      statement.bindLong(1, entity.id)
    }
  }

  public override suspend fun insert(report: Report): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfReport.insertAndReturnId(_connection, report)
  }

  public override suspend fun delete(report: Report): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfReport.handle(_connection, report)
  }

  public override suspend fun getAll(): List<ReportNoImages> {
    // Sorts the newest date first and, on equal dates, the later insert first; the getters below
    // read positions 0, 1 and 2 in this column order.
    val _sql: String = "SELECT id, name, date FROM reports ORDER BY date DESC, id DESC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<ReportNoImages> = mutableListOf()
        while (_stmt.step()) {
          _result.add(ReportNoImages(_stmt.getLong(0), _stmt.getText(1), __converters.toLocalDate(_stmt.getLong(2))))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * LIMIT 1 with a single step: the first row becomes a Report, and no matching row gives null.
   */
  public override suspend fun getByID(id: Long): Report? {
    val _sql: String = "SELECT * FROM reports WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, id)
        if (_stmt.step()) {
          Report(
              _stmt.getText(getColumnIndexOrThrow(_stmt, "name")),
              __converters.toLocalDate(_stmt.getLong(getColumnIndexOrThrow(_stmt, "date"))),
              __converters.toList(_stmt.getText(getColumnIndexOrThrow(_stmt, "images"))),
              _stmt.getLong(getColumnIndexOrThrow(_stmt, "id")))
        } else {
          null
        }
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun count(): Int {
    val _sql: String = "SELECT COUNT(*) FROM reports"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
        // COUNT(*) always yields exactly one row, so the single step always has a value to read.
        _stmt.getLong(0).toInt()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removing reports also removes their datapoints through the cascade on the Datapoint foreign
   * key.
   */
  public override suspend fun deleteAll() {
    execute("DELETE FROM reports", null)
  }

  public override suspend fun delete(id: Long) {
    execute("DELETE FROM reports WHERE id = ?", id)
  }

  /**
   * A null id skips binding, for statements without a placeholder; each call runs in its own write
   * transaction.
   */
  private suspend fun execute(_sql: String, id: Long?): Unit = performSuspending(__db, false, true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      if (id != null) _stmt.bindLong(1, id)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
