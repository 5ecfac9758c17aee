/*
 * Implements the AppDatabase schema for Room by creating, dropping, opening and checking the
 * Datapoint and reports tables, and hands out one DAO of each kind. The open delegate drives the
 * life cycle: createAllTables builds a new file, onValidateSchema compares an existing file
 * against the expected tables, and onOpen turns on foreign keys and starts change tracking. The
 * table names passed to the invalidation tracker and clearAllTables must match those in the CREATE
 * statements.
 */
package com.obritra.app

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "DEPRECATION")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Each DAO is built on first request and then reused for the life of this database object;
   * lazy's default mode makes that first creation thread-safe.
   */
  private val _datapointDao: Lazy<DatapointDao> = lazy {
    DatapointDao_Impl(this)
  }

  private val _reportDao: Lazy<ReportDao> = lazy {
    ReportDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // The 2 matches @Database(version = 2), and the first string must stay equal to the
    // identity_hash that createAllTables writes into room_master_table.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2, "3988d57701ce5ef82ca7d6e5d103744d", "3a687b81bf0e0ac7b2feb03b01b4d94b") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // Datapoint rows point at reports rows, so reports must exist before a datapoint can be
        // inserted. Deleting a report also deletes its datapoints.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `Datapoint` (`biomarker` TEXT NOT NULL, `value` REAL NOT NULL, `unit` TEXT NOT NULL, `date` INTEGER NOT NULL, `reportId` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, FOREIGN KEY(`reportId`) REFERENCES `reports`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `reports` (`name` TEXT NOT NULL, `date` INTEGER NOT NULL, `images` TEXT NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3988d57701ce5ef82ca7d6e5d103744d')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // IF EXISTS lets this run on a partly created schema without failing.
        connection.execSQL("DROP TABLE IF EXISTS `Datapoint`")
        connection.execSQL("DROP TABLE IF EXISTS `reports`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Clears any full-text-search sync triggers before migration steps run.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      // Builds the expected shape of each table and compares it with TableInfo.read on the live
      // file; the first mismatch returns an invalid result whose message shows Expected and Found,
      // which makes Room fail the open.
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsDatapoint: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // Column arguments are name, SQL type, not-null flag, position in the primary key (0 for
        // none) and default value; only id has position 1, matching its PRIMARY KEY.
        _columnsDatapoint.put("biomarker", TableInfo.Column("biomarker", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDatapoint.put("value", TableInfo.Column("value", "REAL", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDatapoint.put("unit", TableInfo.Column("unit", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDatapoint.put("date", TableInfo.Column("date", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDatapoint.put("reportId", TableInfo.Column("reportId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsDatapoint.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysDatapoint: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        // Arguments are the referenced table, the ON DELETE action, the ON UPDATE action, then
        // local and referenced columns, matching the FOREIGN KEY clause in createAllTables.
        _foreignKeysDatapoint.add(TableInfo.ForeignKey("reports", "CASCADE", "NO ACTION",
            listOf("reportId"), listOf("id")))
        val _indicesDatapoint: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoDatapoint: TableInfo = TableInfo("Datapoint", _columnsDatapoint,
            _foreignKeysDatapoint, _indicesDatapoint)
        val _existingDatapoint: TableInfo = TableInfo.read(connection, "Datapoint")
        if (!_infoDatapoint.equals(_existingDatapoint)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |Datapoint(com.obritra.app.Datapoint).
              | Expected:
              |""".trimMargin() + _infoDatapoint + """
              |
              | Found:
              |""".trimMargin() + _existingDatapoint)
        }
        // The reports table is checked only after Datapoint passes, with no foreign keys or
        // indices expected.
        val _columnsReport: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsReport.put("name", TableInfo.Column("name", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReport.put("date", TableInfo.Column("date", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReport.put("images", TableInfo.Column("images", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReport.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReport: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesReport: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoReport: TableInfo = TableInfo("reports", _columnsReport, _foreignKeysReport,
            _indicesReport)
        val _existingReport: TableInfo = TableInfo.read(connection, "reports")
        if (!_infoReport.equals(_existingReport)) {
          return RoomOpenDelegate.ValidationResult(false,
              """
              |Report(com.obritra.app.Report).
              | Expected:
              |""".trimMargin() + _infoReport + """
              |
              | Found:
              |""".trimMargin() + _existingReport)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    // These two tables are the ones whose writes notify observers; there are no FTS shadow tables
    // or views to map.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "Datapoint", "reports")
  }

  public override fun clearAllTables() {
    // The true flag tells Room these tables have foreign keys, since Datapoint references reports.
    super.performClear(true, "Datapoint", "reports")
  }

  /**
   * Maps each DAO interface to the converter classes its implementation needs, so Room can check
   * them against the converters declared on AppDatabase.
   */
  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(DatapointDao::class, DatapointDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ReportDao::class, ReportDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * Both automatic-migration hooks return empty collections because this schema declares no
   * AutoMigrationSpec and no auto-migrations.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  /**
   * Both accessors return the single lazily built DAO for this database.
   */
  public override fun datapointDao(): DatapointDao = _datapointDao.value

  public override fun reportDao(): ReportDao = _reportDao.value
}
