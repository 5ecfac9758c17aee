/*
 * Implements DatapointDao on Room's SQLite statement API. Writes go through an insert adapter and
 * an upsert adapter that share bindDatapoint for the column values. Reads share one query helper
 * that binds a single argument and turns each row into a Datapoint. The biomarker is stored as its
 * enum name and the date as the Long that Converters produces, and reads reverse both. The write
 * and read mappings must therefore change together.
 */
package com.obritra.app

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class DatapointDao_Impl(
  __db: RoomDatabase,
) : DatapointDao {
  private val __db: RoomDatabase = __db

  private val __converters: Converters = Converters()

  /**
   * nullif(?, 0) turns the default id 0 into NULL so SQLite assigns a fresh row id; a nonzero id
   * is kept, and an id already taken aborts the insert.
   */
  private val __insertAdapterOfDatapoint: EntityInsertAdapter<Datapoint> = object : EntityInsertAdapter<Datapoint>() {
    protected override fun createQuery(): String =
        "INSERT OR ABORT INTO `Datapoint` (`biomarker`,`value`,`unit`,`date`,`reportId`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))"

    protected override fun bind(statement: SQLiteStatement, entity: Datapoint) {
      bindDatapoint(statement, entity)
    }
  }

  /**
   * Tries the insert first; when the id already exists it runs the update instead, so a Datapoint
   * with a stored id is overwritten in place.
   */
  private val __upsertAdapterOfDatapoint: EntityUpsertAdapter<Datapoint> = EntityUpsertAdapter<Datapoint>(
      object : EntityInsertAdapter<Datapoint>() {
    protected override fun createQuery(): String =
        "INSERT INTO `Datapoint` (`biomarker`,`value`,`unit`,`date`,`reportId`,`id`) VALUES (?,?,?,?,?,nullif(?, 0))"

    protected override fun bind(statement: SQLiteStatement, entity: Datapoint) {
      bindDatapoint(statement, entity)
    }
  }, object : EntityDeleteOrUpdateAdapter<Datapoint>() {
    protected override fun createQuery(): String =
        "UPDATE `Datapoint` SET `biomarker` = ?,`value` = ?,`unit` = ?,`date` = ?,`reportId` = ?,`id` = ? WHERE `id` = ?"

    protected override fun bind(statement: SQLiteStatement, entity: Datapoint) {
      bindDatapoint(statement, entity)
      // Position 7 is the WHERE id, while position 6 rewrites the id with the same value.
      statement.bindLong(7, entity.id)
    }
  })

  /**
   * Positions 1 to 6 follow the column order of both INSERT statements and the SET list of the
   * UPDATE.
   */
  private fun bindDatapoint(statement: SQLiteStatement, entity: Datapoint) {
    statement.bindText(1, entity.biomarker.name)
    statement.bindDouble(2, entity.value)
    statement.bindText(3, entity.unit)
    statement.bindLong(4, __converters.fromLocalDate(entity.date))
    statement.bindLong(5, entity.reportId)
    statement.bindLong(6, entity.id)
  }

  /**
   * Runs as one write transaction, so if any row fails, none of the list is stored.
   */
  public override suspend fun insertAll(datapoints: List<Datapoint>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfDatapoint.insert(_connection, datapoints)
  }

  public override suspend fun upsert(datapoint: Datapoint): Unit = performSuspending(__db, false, true) { _connection ->
    __upsertAdapterOfDatapoint.upsert(_connection, datapoint)
  }

  /**
   * LIMIT 1 gives at most one row, and firstOrNull turns no row into null.
   */
  public override suspend fun getLastByBiomarker(biomarker: Biomarker): Datapoint? =
      query("SELECT * FROM Datapoint WHERE biomarker = ? ORDER BY date DESC, id DESC LIMIT 1", biomarker.name).firstOrNull()

  public override suspend fun getByBiomarker(biomarker: Biomarker): List<Datapoint> =
      query("SELECT * FROM Datapoint WHERE biomarker = ? ORDER BY date ASC, id ASC", biomarker.name)

  public override suspend fun getByReport(reportId: Long): List<Datapoint> =
      query("SELECT * FROM Datapoint WHERE reportId = ? ORDER BY id", reportId)

  /**
   * Runs a read with one bound argument, a biomarker name or a report id, and reads every row.
   */
  private suspend fun query(_sql: String, argument: Any): List<Datapoint> = performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // A Long binds as an integer and anything else is cast to String, so an argument of another
      // type throws.
      if (argument is Long) _stmt.bindLong(1, argument) else _stmt.bindText(1, argument as String)
      val _columnIndexOfBiomarker: Int = getColumnIndexOrThrow(_stmt, "biomarker")
      val _columnIndexOfValue: Int = getColumnIndexOrThrow(_stmt, "value")
      val _columnIndexOfUnit: Int = getColumnIndexOrThrow(_stmt, "unit")
      val _columnIndexOfDate: Int = getColumnIndexOrThrow(_stmt, "date")
      val _columnIndexOfReportId: Int = getColumnIndexOrThrow(_stmt, "reportId")
      val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
      val _result: MutableList<Datapoint> = mutableListOf()
      // step returns false once the last row has been read, ending the loop; with no matching rows
      // the result is an empty list.
      while (_stmt.step()) {
        // valueOf throws for a name with no matching entry, so renaming an entry breaks reading
        // the rows stored under the old name.
        _result.add(Datapoint(
            Biomarker.valueOf(_stmt.getText(_columnIndexOfBiomarker)),
            _stmt.getDouble(_columnIndexOfValue),
            _stmt.getText(_columnIndexOfUnit),
            __converters.toLocalDate(_stmt.getLong(_columnIndexOfDate)),
            _stmt.getLong(_columnIndexOfReportId),
            _stmt.getLong(_columnIndexOfId)))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
