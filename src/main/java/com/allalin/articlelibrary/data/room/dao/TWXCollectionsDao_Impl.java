/*
 * Maps TWXCollection objects to and from rows of the `collections` table, and runs one size query
 * over `content_items`, using Room's SQLiteConnection and SQLiteStatement API. Each public method
 * picks its SQL text and passes it, with its arguments, to a private static helper inside a
 * DBUtil.performBlocking lambda. The helper prepares the statement, binds parameters by position,
 * steps through the results and closes the statement in a finally block. Writes of whole entities
 * go through two adapters created once in the constructor: one builds an INSERT OR REPLACE and the
 * other a DELETE by id. Reads look up every column position by name, turn stored integers back
 * into booleans and nullable values, and build a new TWXCollection for each row. The only state is
 * the database handle and the two adapters, and none of it changes after construction.
 */
package com.allalin.articlelibrary.data.room.dao;

import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;

import kotlin.collections.EmptyList;

import com.allalin.articlelibrary.data.room.models.TWXCollection;

import java.util.ArrayList;
import java.util.List;

import kotlin.reflect.KClass;

import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;

import kotlin.Unit;

import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

/**
 * Room-style DAO for the `collections` table. Every public method runs its SQL through
 * DBUtil.performBlocking on the __db connection.
 */
public final class TWXCollectionsDao_Impl implements TWXCollectionsDao {
	/**
	 * The single Companion instance, and the only one there can be, because the Companion
	 * constructor is private. Callers reach getRequiredConverters through this static field, not
	 * through a DAO instance.
	 */
	public static final Companion Companion = new Companion();
	
	/**
	 * Database handle given to every DBUtil.performBlocking call. It is the only way this class
	 * gets a SQLiteConnection; no connection is stored between calls.
	 */
	private final RoomDatabase __db;
	
	/**
	 * Built once and reused by every insert call. Its SQL text and its bind method must agree on
	 * column order, because parameters are bound by position and not by name.
	 */
	private final EntityInsertAdapter<TWXCollection> __insertAdapterOfTWXCollection;
	
	/**
	 * Built once and reused by every entity-based delete. It only reads the entity's id, so the
	 * rest of the passed object makes no difference to which row is removed.
	 */
	private final EntityDeleteOrUpdateAdapter<TWXCollection> __deleteAdapterOfTWXCollection;
	
	/**
	 * Only builds the two anonymous adapters and touches no connection, so creating the DAO does
	 * no database I/O. Statements are prepared later, on the connection each call receives.
	 */
	public TWXCollectionsDao_Impl(final RoomDatabase __db) {
		this.__db = __db;
		this.__insertAdapterOfTWXCollection = new EntityInsertAdapter<TWXCollection>() {
			@Override
			public String createQuery() {
				// The column list fixes the parameter positions that bind below relies on. For
				// example, position 1 is id, 8 is is_free, 16 is sort_order and 23 is
				// is_hamburger_menu. Adding, removing or reordering a column here means
				// renumbering every bind call after it. With OR REPLACE, SQLite deletes any
				// existing row that would break a PRIMARY KEY or UNIQUE constraint and then
				// inserts the new one, so an insert of an already stored collection overwrites it
				// instead of failing.
				return "INSERT OR REPLACE INTO `collections` (`id`,`paid_collection_id`,`preview_collection_id`,`collection_style_id`,`project_id`,`name`,`title`,`is_free`,`is_most_recent`,`is_root`,`requires_entitlements`,`product_identifier`,`sort_mode`,`open_collection_as`,`previous_open_collection_as`,`sort_order`,`purchase_title`,`purchase_info`,`is_offline`,`is_atomic`,`published_on`,`created_on`,`is_hamburger_menu`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			}
			
			@Override
			public void bind(final SQLiteStatement statement, final TWXCollection entity) {
				// The id is bound with bindText and no null check, unlike the nullable text
				// columns that follow it.
				statement.bindText(1, entity.getId());
				// Each nullable text column follows the same rule: a null getter result is stored
				// as SQL NULL, and any other value, including an empty string, is bound as text.
				// Positions 2 through 7 cover the paid and preview collection ids, style id,
				// project id, name and title.
				if (entity.getPaidCollectionId() == null) {
					statement.bindNull(2);
				} else {
					statement.bindText(2, entity.getPaidCollectionId());
				}
				if (entity.getPreviewCollectionId() == null) {
					statement.bindNull(3);
				} else {
					statement.bindText(3, entity.getPreviewCollectionId());
				}
				if (entity.getCollectionStyleId() == null) {
					statement.bindNull(4);
				} else {
					statement.bindText(4, entity.getCollectionStyleId());
				}
				if (entity.getProjectId() == null) {
					statement.bindNull(5);
				} else {
					statement.bindText(5, entity.getProjectId());
				}
				if (entity.getName() == null) {
					statement.bindNull(6);
				} else {
					statement.bindText(6, entity.getName());
				}
				if (entity.getTitle() == null) {
					statement.bindNull(7);
				} else {
					statement.bindText(7, entity.getTitle());
				}
				// is_free is the one three-state flag. A Boolean null is stored as NULL, true as 1
				// and false as 0. The Integer step keeps null apart from false, so reading the row
				// back can give the same three states again.
				final Integer _tmp;
				final Boolean _tmpIsFree = entity.isFree();
				if (_tmpIsFree == null) {
					_tmp = null;
				} else {
					_tmp = _tmpIsFree ? 1 : 0;
				}
				if (_tmp == null) {
					statement.bindNull(8);
				} else {
					statement.bindLong(8, _tmp);
				}
				// Primitive boolean flags always store exactly 0 or 1, never NULL. For example,
				// isRoot true is bound as 1 at position 10, and that is the value getRoot's
				// is_root=1 filter looks for.
				final int _tmp_1 = entity.isMostRecent() ? 1 : 0;
				statement.bindLong(9, _tmp_1);
				final int _tmp_2 = entity.isRoot() ? 1 : 0;
				statement.bindLong(10, _tmp_2);
				final int _tmp_3 = entity.getRequiresEntitlements() ? 1 : 0;
				statement.bindLong(11, _tmp_3);
				// Positions 12 through 15 are nullable text again: product identifier, sort mode,
				// open-as and previous open-as. Null is stored as NULL, so findByProductIdentifier
				// cannot match a row whose identifier was null.
				if (entity.getProductIdentifier() == null) {
					statement.bindNull(12);
				} else {
					statement.bindText(12, entity.getProductIdentifier());
				}
				if (entity.getSortMode() == null) {
					statement.bindNull(13);
				} else {
					statement.bindText(13, entity.getSortMode());
				}
				if (entity.getOpenCollectionAs() == null) {
					statement.bindNull(14);
				} else {
					statement.bindText(14, entity.getOpenCollectionAs());
				}
				if (entity.getPreviousOpenCollectionAs() == null) {
					statement.bindNull(15);
				} else {
					statement.bindText(15, entity.getPreviousOpenCollectionAs());
				}
				// sort_order is bound straight from the getter with bindLong and no null branch,
				// so every stored row carries a number here.
				statement.bindLong(16, entity.getSortOrder());
				if (entity.getPurchaseTitle() == null) {
					statement.bindNull(17);
				} else {
					statement.bindText(17, entity.getPurchaseTitle());
				}
				if (entity.getPurchaseInfo() == null) {
					statement.bindNull(18);
				} else {
					statement.bindText(18, entity.getPurchaseInfo());
				}
				// The offline and atomic flags follow the same 0/1 rule as the other primitive
				// booleans, at positions 19 and 20.
				final int _tmp_4 = entity.isOffline() ? 1 : 0;
				statement.bindLong(19, _tmp_4);
				final int _tmp_5 = entity.isAtomic() ? 1 : 0;
				statement.bindLong(20, _tmp_5);
				// published_on and created_on are nullable numbers. A null becomes SQL NULL, and
				// any other value is bound as an integer. The read helpers turn them back into
				// Integer objects.
				if (entity.getPublishedOn() == null) {
					statement.bindNull(21);
				} else {
					statement.bindLong(21, entity.getPublishedOn());
				}
				if (entity.getCreatedOn() == null) {
					statement.bindNull(22);
				} else {
					statement.bindLong(22, entity.getCreatedOn());
				}
				// The last position, 23, holds the hamburger menu flag as 0 or 1.
				// getHamburgerMenuCollection filters on the value 1 written here.
				final int _tmp_6 = entity.isHamburgerMenu() ? 1 : 0;
				statement.bindLong(23, _tmp_6);
			}
		};
		// The delete adapter matches rows by id alone. An entity object that carries the right id
		// removes the stored row even if its other fields differ from what is stored.
		this.__deleteAdapterOfTWXCollection = new EntityDeleteOrUpdateAdapter<TWXCollection>() {
			@Override
			public String createQuery() {
				// A DELETE whose id matches no row removes nothing and does not fail, so deleting
				// an entity that was never stored is harmless.
				return "DELETE FROM `collections` WHERE `id` = ?";
			}
			
			@Override
			public void bind(final SQLiteStatement statement, final TWXCollection entity) {
				// Position 1 is the only placeholder. It takes the entity's id, and each element
				// of a multi-delete rebinds it before the statement runs again.
				statement.bindText(1, entity.getId());
			}
		};
	}
	
	@Override
	public void insert(final TWXCollection... items) {
		// The flags request a writable connection and a transaction. All elements of one call are
		// therefore written together, and an exception partway through an array discards the rows
		// already inserted by that same call. An empty array inserts nothing.
		DBUtil.performBlocking(__db, false, true,
				(SQLiteConnection _connection) -> runInsert(this, items, _connection));
	}
	
	@Override
	public void delete(final TWXCollection... collection) {
		// Uses the same writable, transactional mode as insert. Each element's id is deleted in
		// turn inside one transaction, so either the whole batch of deletes from this call is kept
		// or none of it is.
		DBUtil.performBlocking(__db, false, true,
				(SQLiteConnection _connection) -> runDelete(this, collection, _connection));
	}
	
	@Override
	public void delete(final String id) {
		// Removes a row by a raw id string instead of an entity, through its own prepared
		// statement rather than the delete adapter. The SQL condition is the same id equality the
		// adapter uses.
		DBUtil.performBlocking(__db, false, true, (SQLiteConnection _connection) -> {
			final String _sql = "DELETE FROM collections WHERE id=?";
			// If id is null, the helper binds NULL. In SQL, id=NULL is never true, so the call
			// deletes no rows and still completes without error.
			return executeDeleteById(_sql, id, _connection);
		});
	}
	
	@Override
	public void clearAll() {
		// Runs the unconditional delete in a write transaction, so readers on other connections
		// see either the full table or the empty one, never a table that is partly cleared.
		DBUtil.performBlocking(__db, false, true, (SQLiteConnection _connection) -> {
			final String _sql = "DELETE FROM collections";
			// The helper runs the statement once. A DELETE returns no result rows, so stepping it
			// a single time performs the whole removal.
			return executeDeleteAll(_sql, _connection);
		});
	}
	
	@Override
	public TWXCollection find(final String nameIdOrTitle) {
		// Read-only mode and no transaction: the lookup gets a read connection and takes no write
		// lock.
		return DBUtil.performBlocking(__db, true, false, (SQLiteConnection _connection) -> {
			// One argument is tested three ways. name must match exactly, id must equal the
			// argument after lower() is applied to the argument, and title matches regardless of
			// case. For example, an argument of "Intro" matches a row named "Intro", a row with id
			// "intro", or a row titled "INTRO". SQLite's built-in lower() only folds ASCII
			// letters, so accented capitals are not folded. If several rows qualify, the helper
			// returns only the first one stepped.
			final String _sql = "SELECT * FROM collections WHERE name=? OR id=lower(?) OR lower(title)=lower(?)";
			return findByNameIdOrTitleRow(_sql, nameIdOrTitle, _connection);
		});
	}
	
	@Override
	public TWXCollection findByProductIdentifier(final String productIdentifier) {
		// Returns at most one collection even if several rows share the product identifier. Which
		// one is returned then depends on SQLite's scan order, because the query has no ORDER BY.
		return DBUtil.performBlocking(__db, true, false, (SQLiteConnection _connection) -> {
			final String _sql = "SELECT * FROM collections WHERE  product_identifier=?";
			return queryByProductIdentifierRow(_sql, productIdentifier, _connection);
		});
	}
	
	@Override
	public List<TWXCollection> getAll() {
		// Adds no logic of its own; the query and mapping live in _privateGetAll and queryAllRows.
		return _privateGetAll();
	}
	
	private List<TWXCollection> _privateGetAll() {
		// Reads every row with no filter or ORDER BY, so the list order is whatever order SQLite
		// returns the rows in.
		return DBUtil.performBlocking(__db, true, false, (SQLiteConnection _connection) -> {
			final String _sql = "SELECT * FROM collections";
			return queryAllRows(_sql, _connection);
		});
	}
	
	@Override
	public boolean hasCollection(final String id) {
		// Answers existence without building an entity, which is cheaper than checking getById
		// against null.
		return DBUtil.performBlocking(__db, true, false, (SQLiteConnection _connection) -> {
			// An aggregate without GROUP BY always produces exactly one row. The comparison turns
			// the count into 1 or 0. For example, one matching row gives count 1, so 1>0 yields 1
			// and the method returns true.
			final String _sql = "SELECT count(id)>0 FROM collections WHERE  id=?";
			return queryHasCollectionValue(_sql, id, _connection);
		});
	}
	
	@Override
	public List<TWXCollection> getByProjectId(final String projectId) {
		// Returns every collection whose project_id equals the argument. A project with no
		// collections yields an empty list, not null.
		return DBUtil.performBlocking(__db, true, false, (SQLiteConnection _connection) -> {
			// A null projectId binds NULL, and project_id=NULL matches nothing, so the result is
			// then an empty list.
			final String _sql = "SELECT * FROM collections WHERE  project_id=?";
			return queryByProjectIdRows(_sql, projectId, _connection);
		});
	}
	
	@Override
	public TWXCollection getById(final String id) {
		// Looks up by exact id, with no lower() as find uses. So getById("Intro") does not find a
		// row stored as "intro", while find("Intro") does.
		return DBUtil.performBlocking(__db, true, false, (SQLiteConnection _connection) -> {
			final String _sql = "SELECT * FROM collections WHERE  id=?";
			return queryByIdRow(_sql, id, _connection);
		});
	}
	
	@Override
	public TWXCollection getRoot(final String projectId) {
		// Both conditions must hold. A row with is_root 1 in another project is ignored, and if a
		// project has several root rows, only the first one stepped is returned.
		return DBUtil.performBlocking(__db, true, false, (SQLiteConnection _connection) -> {
			final String _sql = "SELECT * FROM collections WHERE is_root=1 AND project_id=?";
			return queryRootRow(_sql, projectId, _connection);
		});
	}
	
	@Override
	public TWXCollection getHamburgerMenuCollection(final String projectId) {
		// Same shape as getRoot but filters on the hamburger menu flag. It returns null when the
		// project has no row with that flag set to 1.
		return DBUtil.performBlocking(__db, true, false, (SQLiteConnection _connection) -> {
			final String _sql = "SELECT * FROM collections WHERE is_hamburger_menu=1 AND project_id=?";
			return queryHamburgerMenuRow(_sql, projectId, _connection);
		});
	}
	
	@Override
	public Long getCollectionSize(final String projectId,
	                              final String collectionId) {
		// Returns a boxed Long so that "no matching items" can be reported as null rather than 0.
		return DBUtil.performBlocking(__db, true, false, (SQLiteConnection _connection) -> {
			// Each content_items row (ci) in the given project and collection is joined to every
			// row (ct) whose id equals either ci's target_content_item_id or ci's own id, and the
			// content_size values of all joined ct rows are summed. For example, a ci row with id
			// "a" and target "b", where a has size 10 and b has size 40, joins both rows and adds
			// 50. A ci row with a NULL target only joins itself. With no matching ci rows, sum()
			// yields NULL.
			final String _sql = "SELECT sum(ct.content_size) FROM content_items ci INNER JOIN content_items ct ON ci.target_content_item_id==ct.id OR ci.id==ct.id WHERE ci.project_id=? AND ci.collection_id=?";
			return queryCollectionSizeValue(_sql, projectId, collectionId, _connection);
		});
	}
	
	/**
	 * The shared insert adapter runs the INSERT once for each element on the given connection. The
	 * Unit return only satisfies the lambda's return type.
	 */
	public static Unit runInsert(final TWXCollectionsDao_Impl _this,
	                                           final TWXCollection[] collection,
	                                           final SQLiteConnection _connection) {
		_this.__insertAdapterOfTWXCollection.insert(_connection, collection);
		return Unit.INSTANCE;
	}
	
	/**
	 * The deletion counterpart of runInsert. The delete adapter binds each element's id into its
	 * DELETE statement and runs it once per element. Any count the adapter reports is not passed
	 * on, and the method yields Unit.
	 */
	public static Unit runDelete(final TWXCollectionsDao_Impl _this,
	                                           final TWXCollection[] collection,
	                                           final SQLiteConnection _connection) {
		_this.__deleteAdapterOfTWXCollection.handleMultiple(_connection, collection);
		return Unit.INSTANCE;
	}
	
	private static Unit executeDeleteById(final String _sql, final String id,
	                                           final SQLiteConnection _connection) {
		// The statement belongs to this method alone. It is created here and always closed in the
		// finally block, so no prepared statement outlives the call.
		final SQLiteStatement _stmt = _connection.prepare(_sql);
		try {
			int _argIndex = 1;
			// Only one placeholder exists, so the index stays at 1. The null branch keeps bindText
			// from receiving null and makes a null id delete nothing.
			if (id == null) {
				_stmt.bindNull(_argIndex);
			} else {
				_stmt.bindText(_argIndex, id);
			}
			// A DELETE produces no result rows, so the boolean from step is ignored; the single
			// step performs the delete.
			_stmt.step();
		} finally {
			// Closing in finally releases the statement even when binding or stepping throws, and
			// the exception still reaches the caller through performBlocking.
			_stmt.close();
		}
		return Unit.INSTANCE;
	}
	
	/**
	 * Prepares, runs and closes the unconditional delete. There is nothing to bind, so the body is
	 * only a single step.
	 */
	private static Unit executeDeleteAll(final String _sql, final SQLiteConnection _connection) {
		final SQLiteStatement _stmt = _connection.prepare(_sql);
		try {
			_stmt.step();
		} finally {
			_stmt.close();
		}
		return Unit.INSTANCE;
	}
	
	/**
	 * Shared mapping for find: binds the search value three times, steps once, and turns the first
	 * row, if any, into a TWXCollection.
	 */
	private static TWXCollection findByNameIdOrTitleRow(final String _sql,
	                                                    final String nameIdOrTitle,
	                                                    final SQLiteConnection _connection) {
		// The statement is prepared on the connection performBlocking supplied, which is read-only
		// here because find passes true for the read-only flag.
		final SQLiteStatement _stmt = _connection.prepare(_sql);
		try {
			// the same value is matched against name, id and title
			int _argIndex = 1;
			// If the search value is null, all three positions receive NULL. Every comparison in
			// the WHERE clause then evaluates to NULL, so no row matches and the method returns
			// null.
			if (nameIdOrTitle == null) {
				_stmt.bindNull(_argIndex);
			} else {
				_stmt.bindText(_argIndex, nameIdOrTitle);
			}
			// Position 2 feeds lower(?) in the id test. The text is bound unchanged, and the
			// lowering happens inside SQLite.
			_argIndex = 2;
			if (nameIdOrTitle == null) {
				_stmt.bindNull(_argIndex);
			} else {
				_stmt.bindText(_argIndex, nameIdOrTitle);
			}
			// Position 3 feeds the title test. Each ? in the SQL text needs its own binding even
			// though the value is the same.
			_argIndex = 3;
			if (nameIdOrTitle == null) {
				_stmt.bindNull(_argIndex);
			} else {
				_stmt.bindText(_argIndex, nameIdOrTitle);
			}
			// Column positions are looked up by name once, before stepping. getColumnIndexOrThrow
			// throws if a column is missing from the result, so a table without, say,
			// is_hamburger_menu fails here before any row is read. SELECT * makes the lookup
			// depend on the table's actual columns, not on the order of the INSERT.
			final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
			final int _columnIndexOfPaidCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paid_collection_id");
			final int _columnIndexOfPreviewCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
					"preview_collection_id");
			final int _columnIndexOfCollectionStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collection_style_id");
			final int _columnIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
			final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
			final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
			final int _columnIndexOfIsFree = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_free");
			final int _columnIndexOfIsMostRecent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_most_recent");
			final int _columnIndexOfIsRoot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_root");
			final int _columnIndexOfRequiresEntitlements = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requires_entitlements");
			final int _columnIndexOfProductIdentifier = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_identifier");
			final int _columnIndexOfSortMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_mode");
			final int _columnIndexOfOpenCollectionAs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "open_collection_as");
			final int _columnIndexOfPreviousOpenCollectionAs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
					"previous_open_collection_as");
			final int _columnIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_order");
			final int _columnIndexOfPurchaseTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_title");
			final int _columnIndexOfPurchaseInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_info");
			final int _columnIndexOfIsOffline = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_offline");
			final int _columnIndexOfIsAtomic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_atomic");
			final int _columnIndexOfPublishedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "published_on");
			final int _columnIndexOfCreatedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "created_on");
			final int _columnIndexOfIsHamburgerMenu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_hamburger_menu");
			// Stays null unless step finds a row, so an unmatched search returns null and not an
			// empty entity.
			final TWXCollection _result;
			// Steps only once. Extra matching rows are never read, so the first row in SQLite's
			// order is the one returned.
			if (_stmt.step()) {
				final String _tmpId;
				// id is read without an isNull check, unlike the nullable text columns below.
				_tmpId = _stmt.getText(_columnIndexOfId);
				final String _tmpPaidCollectionId;
				// Every nullable text column is read the same way: isNull decides between null and
				// getText, so a stored NULL comes back as null rather than being read as text.
				if (_stmt.isNull(_columnIndexOfPaidCollectionId)) {
					_tmpPaidCollectionId = null;
				} else {
					_tmpPaidCollectionId = _stmt.getText(_columnIndexOfPaidCollectionId);
				}
				final String _tmpPreviewCollectionId;
				if (_stmt.isNull(_columnIndexOfPreviewCollectionId)) {
					_tmpPreviewCollectionId = null;
				} else {
					_tmpPreviewCollectionId = _stmt.getText(_columnIndexOfPreviewCollectionId);
				}
				final String _tmpCollectionStyleId;
				if (_stmt.isNull(_columnIndexOfCollectionStyleId)) {
					_tmpCollectionStyleId = null;
				} else {
					_tmpCollectionStyleId = _stmt.getText(_columnIndexOfCollectionStyleId);
				}
				final String _tmpProjectId;
				if (_stmt.isNull(_columnIndexOfProjectId)) {
					_tmpProjectId = null;
				} else {
					_tmpProjectId = _stmt.getText(_columnIndexOfProjectId);
				}
				final String _tmpName;
				if (_stmt.isNull(_columnIndexOfName)) {
					_tmpName = null;
				} else {
					_tmpName = _stmt.getText(_columnIndexOfName);
				}
				final String _tmpTitle;
				if (_stmt.isNull(_columnIndexOfTitle)) {
					_tmpTitle = null;
				} else {
					_tmpTitle = _stmt.getText(_columnIndexOfTitle);
				}
				// Reverses the three-state storage of is_free. NULL gives null, 0 gives false, and
				// any other integer gives true. For example, a stored 1 or 2 both become Boolean
				// true.
				final Boolean _tmpIsFree;
				final Integer _tmp;
				if (_stmt.isNull(_columnIndexOfIsFree)) {
					_tmp = null;
				} else {
					_tmp = (int) (_stmt.getLong(_columnIndexOfIsFree));
				}
				if (_tmp == null) {
					_tmpIsFree = null;
				} else {
					_tmpIsFree = _tmp != 0;
				}
				// Primitive flags have no isNull branch. The stored integer is compared with 0, so
				// any nonzero value, not only 1, reads as true.
				final boolean _tmpIsMostRecent;
				final int _tmp_1;
				_tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsMostRecent));
				_tmpIsMostRecent = _tmp_1 != 0;
				final boolean _tmpIsRoot;
				final int _tmp_2;
				_tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsRoot));
				_tmpIsRoot = _tmp_2 != 0;
				final boolean _tmpRequiresEntitlements;
				final int _tmp_3;
				_tmp_3 = (int) (_stmt.getLong(_columnIndexOfRequiresEntitlements));
				_tmpRequiresEntitlements = _tmp_3 != 0;
				final String _tmpProductIdentifier;
				if (_stmt.isNull(_columnIndexOfProductIdentifier)) {
					_tmpProductIdentifier = null;
				} else {
					_tmpProductIdentifier = _stmt.getText(_columnIndexOfProductIdentifier);
				}
				final String _tmpSortMode;
				if (_stmt.isNull(_columnIndexOfSortMode)) {
					_tmpSortMode = null;
				} else {
					_tmpSortMode = _stmt.getText(_columnIndexOfSortMode);
				}
				final String _tmpOpenCollectionAs;
				if (_stmt.isNull(_columnIndexOfOpenCollectionAs)) {
					_tmpOpenCollectionAs = null;
				} else {
					_tmpOpenCollectionAs = _stmt.getText(_columnIndexOfOpenCollectionAs);
				}
				final String _tmpPreviousOpenCollectionAs;
				if (_stmt.isNull(_columnIndexOfPreviousOpenCollectionAs)) {
					_tmpPreviousOpenCollectionAs = null;
				} else {
					_tmpPreviousOpenCollectionAs = _stmt.getText(_columnIndexOfPreviousOpenCollectionAs);
				}
				// sort_order is read as a long with no isNull branch, matching the insert, which
				// always binds a number here.
				final long _tmpSortOrder;
				_tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder);
				final String _tmpPurchaseTitle;
				if (_stmt.isNull(_columnIndexOfPurchaseTitle)) {
					_tmpPurchaseTitle = null;
				} else {
					_tmpPurchaseTitle = _stmt.getText(_columnIndexOfPurchaseTitle);
				}
				final String _tmpPurchaseInfo;
				if (_stmt.isNull(_columnIndexOfPurchaseInfo)) {
					_tmpPurchaseInfo = null;
				} else {
					_tmpPurchaseInfo = _stmt.getText(_columnIndexOfPurchaseInfo);
				}
				final boolean _tmpIsOffline;
				final int _tmp_4;
				_tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsOffline));
				_tmpIsOffline = _tmp_4 != 0;
				final boolean _tmpIsAtomic;
				final int _tmp_5;
				_tmp_5 = (int) (_stmt.getLong(_columnIndexOfIsAtomic));
				_tmpIsAtomic = _tmp_5 != 0;
				// published_on and created_on go back to nullable Integer objects. NULL gives
				// null, and a number is read with getLong and cast to int.
				final Integer _tmpPublishedOn;
				if (_stmt.isNull(_columnIndexOfPublishedOn)) {
					_tmpPublishedOn = null;
				} else {
					_tmpPublishedOn = (int) (_stmt.getLong(_columnIndexOfPublishedOn));
				}
				final Integer _tmpCreatedOn;
				if (_stmt.isNull(_columnIndexOfCreatedOn)) {
					_tmpCreatedOn = null;
				} else {
					_tmpCreatedOn = (int) (_stmt.getLong(_columnIndexOfCreatedOn));
				}
				// The last flag is read like the others, by comparing the stored integer with 0.
				final boolean _tmpIsHamburgerMenu;
				final int _tmp_6;
				_tmp_6 = (int) (_stmt.getLong(_columnIndexOfIsHamburgerMenu));
				_tmpIsHamburgerMenu = _tmp_6 != 0;
				// The arguments are passed in the same order as the INSERT column list, 23 values
				// in all. Adding a field means changing this call, the adapter's bind method and
				// every other mapping helper together.
				_result = new TWXCollection(_tmpId, _tmpPaidCollectionId, _tmpPreviewCollectionId,
						_tmpCollectionStyleId, _tmpProjectId,
						_tmpName, _tmpTitle, _tmpIsFree, _tmpIsMostRecent, _tmpIsRoot,
						_tmpRequiresEntitlements, _tmpProductIdentifier, _tmpSortMode,
						_tmpOpenCollectionAs, _tmpPreviousOpenCollectionAs,
						_tmpSortOrder, _tmpPurchaseTitle, _tmpPurchaseInfo, _tmpIsOffline,
						_tmpIsAtomic, _tmpPublishedOn, _tmpCreatedOn,
						_tmpIsHamburgerMenu);
			} else {
				// No row means no match, and the caller gets null.
				_result = null;
			}
			return _result;
		} finally {
			// Runs whether or not mapping succeeds, so a failing column lookup still releases the
			// statement.
			_stmt.close();
		}
	}
	
	/**
	 * Maps the first row whose product_identifier equals the argument. The per-column decoding is
	 * the same as in the other single-row helpers.
	 */
	private static TWXCollection queryByProductIdentifierRow(final String _sql,
	                                                         final String productIdentifier,
	                                                         final SQLiteConnection _connection) {
		final SQLiteStatement _stmt = _connection.prepare(_sql);
		try {
			int _argIndex = 1;
			// A null identifier binds NULL, and product_identifier=NULL never matches, so rows
			// stored with a null identifier cannot be found through this method.
			if (productIdentifier == null) {
				_stmt.bindNull(_argIndex);
			} else {
				_stmt.bindText(_argIndex, productIdentifier);
			}
			// Positions come from the result's column names, so they stay correct even if the
			// table's column order differs from the INSERT list.
			final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
			final int _columnIndexOfPaidCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paid_collection_id");
			final int _columnIndexOfPreviewCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
					"preview_collection_id");
			final int _columnIndexOfCollectionStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collection_style_id");
			final int _columnIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
			final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
			final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
			final int _columnIndexOfIsFree = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_free");
			final int _columnIndexOfIsMostRecent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_most_recent");
			final int _columnIndexOfIsRoot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_root");
			final int _columnIndexOfRequiresEntitlements = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requires_entitlements");
			final int _columnIndexOfProductIdentifier = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_identifier");
			final int _columnIndexOfSortMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_mode");
			final int _columnIndexOfOpenCollectionAs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "open_collection_as");
			final int _columnIndexOfPreviousOpenCollectionAs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
					"previous_open_collection_as");
			final int _columnIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_order");
			final int _columnIndexOfPurchaseTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_title");
			final int _columnIndexOfPurchaseInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_info");
			final int _columnIndexOfIsOffline = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_offline");
			final int _columnIndexOfIsAtomic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_atomic");
			final int _columnIndexOfPublishedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "published_on");
			final int _columnIndexOfCreatedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "created_on");
			final int _columnIndexOfIsHamburgerMenu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_hamburger_menu");
			final TWXCollection _result;
			// A single step, as in the other single-row helpers: further rows sharing the
			// identifier are ignored.
			if (_stmt.step()) {
				final String _tmpId;
				_tmpId = _stmt.getText(_columnIndexOfId);
				final String _tmpPaidCollectionId;
				if (_stmt.isNull(_columnIndexOfPaidCollectionId)) {
					_tmpPaidCollectionId = null;
				} else {
					_tmpPaidCollectionId = _stmt.getText(_columnIndexOfPaidCollectionId);
				}
				final String _tmpPreviewCollectionId;
				if (_stmt.isNull(_columnIndexOfPreviewCollectionId)) {
					_tmpPreviewCollectionId = null;
				} else {
					_tmpPreviewCollectionId = _stmt.getText(_columnIndexOfPreviewCollectionId);
				}
				final String _tmpCollectionStyleId;
				if (_stmt.isNull(_columnIndexOfCollectionStyleId)) {
					_tmpCollectionStyleId = null;
				} else {
					_tmpCollectionStyleId = _stmt.getText(_columnIndexOfCollectionStyleId);
				}
				final String _tmpProjectId;
				if (_stmt.isNull(_columnIndexOfProjectId)) {
					_tmpProjectId = null;
				} else {
					_tmpProjectId = _stmt.getText(_columnIndexOfProjectId);
				}
				final String _tmpName;
				if (_stmt.isNull(_columnIndexOfName)) {
					_tmpName = null;
				} else {
					_tmpName = _stmt.getText(_columnIndexOfName);
				}
				final String _tmpTitle;
				if (_stmt.isNull(_columnIndexOfTitle)) {
					_tmpTitle = null;
				} else {
					_tmpTitle = _stmt.getText(_columnIndexOfTitle);
				}
				final Boolean _tmpIsFree;
				final Integer _tmp;
				if (_stmt.isNull(_columnIndexOfIsFree)) {
					_tmp = null;
				} else {
					_tmp = (int) (_stmt.getLong(_columnIndexOfIsFree));
				}
				if (_tmp == null) {
					_tmpIsFree = null;
				} else {
					_tmpIsFree = _tmp != 0;
				}
				final boolean _tmpIsMostRecent;
				final int _tmp_1;
				_tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsMostRecent));
				_tmpIsMostRecent = _tmp_1 != 0;
				final boolean _tmpIsRoot;
				final int _tmp_2;
				_tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsRoot));
				_tmpIsRoot = _tmp_2 != 0;
				final boolean _tmpRequiresEntitlements;
				final int _tmp_3;
				_tmp_3 = (int) (_stmt.getLong(_columnIndexOfRequiresEntitlements));
				_tmpRequiresEntitlements = _tmp_3 != 0;
				final String _tmpProductIdentifier;
				if (_stmt.isNull(_columnIndexOfProductIdentifier)) {
					_tmpProductIdentifier = null;
				} else {
					_tmpProductIdentifier = _stmt.getText(_columnIndexOfProductIdentifier);
				}
				final String _tmpSortMode;
				if (_stmt.isNull(_columnIndexOfSortMode)) {
					_tmpSortMode = null;
				} else {
					_tmpSortMode = _stmt.getText(_columnIndexOfSortMode);
				}
				final String _tmpOpenCollectionAs;
				if (_stmt.isNull(_columnIndexOfOpenCollectionAs)) {
					_tmpOpenCollectionAs = null;
				} else {
					_tmpOpenCollectionAs = _stmt.getText(_columnIndexOfOpenCollectionAs);
				}
				final String _tmpPreviousOpenCollectionAs;
				if (_stmt.isNull(_columnIndexOfPreviousOpenCollectionAs)) {
					_tmpPreviousOpenCollectionAs = null;
				} else {
					_tmpPreviousOpenCollectionAs = _stmt.getText(_columnIndexOfPreviousOpenCollectionAs);
				}
				final long _tmpSortOrder;
				_tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder);
				final String _tmpPurchaseTitle;
				if (_stmt.isNull(_columnIndexOfPurchaseTitle)) {
					_tmpPurchaseTitle = null;
				} else {
					_tmpPurchaseTitle = _stmt.getText(_columnIndexOfPurchaseTitle);
				}
				final String _tmpPurchaseInfo;
				if (_stmt.isNull(_columnIndexOfPurchaseInfo)) {
					_tmpPurchaseInfo = null;
				} else {
					_tmpPurchaseInfo = _stmt.getText(_columnIndexOfPurchaseInfo);
				}
				final boolean _tmpIsOffline;
				final int _tmp_4;
				_tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsOffline));
				_tmpIsOffline = _tmp_4 != 0;
				final boolean _tmpIsAtomic;
				final int _tmp_5;
				_tmp_5 = (int) (_stmt.getLong(_columnIndexOfIsAtomic));
				_tmpIsAtomic = _tmp_5 != 0;
				final Integer _tmpPublishedOn;
				if (_stmt.isNull(_columnIndexOfPublishedOn)) {
					_tmpPublishedOn = null;
				} else {
					_tmpPublishedOn = (int) (_stmt.getLong(_columnIndexOfPublishedOn));
				}
				final Integer _tmpCreatedOn;
				if (_stmt.isNull(_columnIndexOfCreatedOn)) {
					_tmpCreatedOn = null;
				} else {
					_tmpCreatedOn = (int) (_stmt.getLong(_columnIndexOfCreatedOn));
				}
				final boolean _tmpIsHamburgerMenu;
				final int _tmp_6;
				_tmp_6 = (int) (_stmt.getLong(_columnIndexOfIsHamburgerMenu));
				_tmpIsHamburgerMenu = _tmp_6 != 0;
				// Builds one entity from the decoded values. Nullable fields keep their nulls, and
				// flags arrive already converted to booleans.
				_result = new TWXCollection(_tmpId, _tmpPaidCollectionId, _tmpPreviewCollectionId,
						_tmpCollectionStyleId, _tmpProjectId,
						_tmpName, _tmpTitle, _tmpIsFree, _tmpIsMostRecent, _tmpIsRoot,
						_tmpRequiresEntitlements, _tmpProductIdentifier, _tmpSortMode,
						_tmpOpenCollectionAs, _tmpPreviousOpenCollectionAs,
						_tmpSortOrder, _tmpPurchaseTitle, _tmpPurchaseInfo, _tmpIsOffline,
						_tmpIsAtomic, _tmpPublishedOn, _tmpCreatedOn,
						_tmpIsHamburgerMenu);
			} else {
				// Yields null when no row carries this product identifier.
				_result = null;
			}
			return _result;
		} finally {
			_stmt.close();
		}
	}
	
	/**
	 * Builds a list with one entity per row of the whole table. The column positions are found
	 * once and reused for every row.
	 */
	private static List<TWXCollection> queryAllRows(final String _sql, final SQLiteConnection _connection) {
		final SQLiteStatement _stmt = _connection.prepare(_sql);
		try {
			// Resolving positions outside the loop means each row is read by index only. Doing the
			// lookup inside the loop would repeat the name search for every row.
			final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
			final int _columnIndexOfPaidCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paid_collection_id");
			final int _columnIndexOfPreviewCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
					"preview_collection_id");
			final int _columnIndexOfCollectionStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collection_style_id");
			final int _columnIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
			final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
			final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
			final int _columnIndexOfIsFree = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_free");
			final int _columnIndexOfIsMostRecent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_most_recent");
			final int _columnIndexOfIsRoot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_root");
			final int _columnIndexOfRequiresEntitlements = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requires_entitlements");
			final int _columnIndexOfProductIdentifier = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_identifier");
			final int _columnIndexOfSortMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_mode");
			final int _columnIndexOfOpenCollectionAs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "open_collection_as");
			final int _columnIndexOfPreviousOpenCollectionAs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
					"previous_open_collection_as");
			final int _columnIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_order");
			final int _columnIndexOfPurchaseTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_title");
			final int _columnIndexOfPurchaseInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_info");
			final int _columnIndexOfIsOffline = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_offline");
			final int _columnIndexOfIsAtomic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_atomic");
			final int _columnIndexOfPublishedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "published_on");
			final int _columnIndexOfCreatedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "created_on");
			final int _columnIndexOfIsHamburgerMenu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_hamburger_menu");
			// Starts empty, so an empty table returns an empty list and never null.
			final List<TWXCollection> _result = new ArrayList<TWXCollection>();
			// step returns true while another row is available and false once all rows have been
			// read, which ends the loop.
			while (_stmt.step()) {
				final TWXCollection _item;
				final String _tmpId;
				// Each pass reads the current row's values into new locals, so no value from an
				// earlier row can leak into the next entity.
				_tmpId = _stmt.getText(_columnIndexOfId);
				final String _tmpPaidCollectionId;
				if (_stmt.isNull(_columnIndexOfPaidCollectionId)) {
					_tmpPaidCollectionId = null;
				} else {
					_tmpPaidCollectionId = _stmt.getText(_columnIndexOfPaidCollectionId);
				}
				final String _tmpPreviewCollectionId;
				if (_stmt.isNull(_columnIndexOfPreviewCollectionId)) {
					_tmpPreviewCollectionId = null;
				} else {
					_tmpPreviewCollectionId = _stmt.getText(_columnIndexOfPreviewCollectionId);
				}
				final String _tmpCollectionStyleId;
				if (_stmt.isNull(_columnIndexOfCollectionStyleId)) {
					_tmpCollectionStyleId = null;
				} else {
					_tmpCollectionStyleId = _stmt.getText(_columnIndexOfCollectionStyleId);
				}
				final String _tmpProjectId;
				if (_stmt.isNull(_columnIndexOfProjectId)) {
					_tmpProjectId = null;
				} else {
					_tmpProjectId = _stmt.getText(_columnIndexOfProjectId);
				}
				final String _tmpName;
				if (_stmt.isNull(_columnIndexOfName)) {
					_tmpName = null;
				} else {
					_tmpName = _stmt.getText(_columnIndexOfName);
				}
				final String _tmpTitle;
				if (_stmt.isNull(_columnIndexOfTitle)) {
					_tmpTitle = null;
				} else {
					_tmpTitle = _stmt.getText(_columnIndexOfTitle);
				}
				final Boolean _tmpIsFree;
				final Integer _tmp;
				if (_stmt.isNull(_columnIndexOfIsFree)) {
					_tmp = null;
				} else {
					_tmp = (int) (_stmt.getLong(_columnIndexOfIsFree));
				}
				if (_tmp == null) {
					_tmpIsFree = null;
				} else {
					_tmpIsFree = _tmp != 0;
				}
				final boolean _tmpIsMostRecent;
				final int _tmp_1;
				_tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsMostRecent));
				_tmpIsMostRecent = _tmp_1 != 0;
				final boolean _tmpIsRoot;
				final int _tmp_2;
				_tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsRoot));
				_tmpIsRoot = _tmp_2 != 0;
				final boolean _tmpRequiresEntitlements;
				final int _tmp_3;
				_tmp_3 = (int) (_stmt.getLong(_columnIndexOfRequiresEntitlements));
				_tmpRequiresEntitlements = _tmp_3 != 0;
				final String _tmpProductIdentifier;
				if (_stmt.isNull(_columnIndexOfProductIdentifier)) {
					_tmpProductIdentifier = null;
				} else {
					_tmpProductIdentifier = _stmt.getText(_columnIndexOfProductIdentifier);
				}
				final String _tmpSortMode;
				if (_stmt.isNull(_columnIndexOfSortMode)) {
					_tmpSortMode = null;
				} else {
					_tmpSortMode = _stmt.getText(_columnIndexOfSortMode);
				}
				final String _tmpOpenCollectionAs;
				if (_stmt.isNull(_columnIndexOfOpenCollectionAs)) {
					_tmpOpenCollectionAs = null;
				} else {
					_tmpOpenCollectionAs = _stmt.getText(_columnIndexOfOpenCollectionAs);
				}
				final String _tmpPreviousOpenCollectionAs;
				if (_stmt.isNull(_columnIndexOfPreviousOpenCollectionAs)) {
					_tmpPreviousOpenCollectionAs = null;
				} else {
					_tmpPreviousOpenCollectionAs = _stmt.getText(_columnIndexOfPreviousOpenCollectionAs);
				}
				final long _tmpSortOrder;
				_tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder);
				final String _tmpPurchaseTitle;
				if (_stmt.isNull(_columnIndexOfPurchaseTitle)) {
					_tmpPurchaseTitle = null;
				} else {
					_tmpPurchaseTitle = _stmt.getText(_columnIndexOfPurchaseTitle);
				}
				final String _tmpPurchaseInfo;
				if (_stmt.isNull(_columnIndexOfPurchaseInfo)) {
					_tmpPurchaseInfo = null;
				} else {
					_tmpPurchaseInfo = _stmt.getText(_columnIndexOfPurchaseInfo);
				}
				final boolean _tmpIsOffline;
				final int _tmp_4;
				_tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsOffline));
				_tmpIsOffline = _tmp_4 != 0;
				final boolean _tmpIsAtomic;
				final int _tmp_5;
				_tmp_5 = (int) (_stmt.getLong(_columnIndexOfIsAtomic));
				_tmpIsAtomic = _tmp_5 != 0;
				final Integer _tmpPublishedOn;
				if (_stmt.isNull(_columnIndexOfPublishedOn)) {
					_tmpPublishedOn = null;
				} else {
					_tmpPublishedOn = (int) (_stmt.getLong(_columnIndexOfPublishedOn));
				}
				final Integer _tmpCreatedOn;
				if (_stmt.isNull(_columnIndexOfCreatedOn)) {
					_tmpCreatedOn = null;
				} else {
					_tmpCreatedOn = (int) (_stmt.getLong(_columnIndexOfCreatedOn));
				}
				final boolean _tmpIsHamburgerMenu;
				final int _tmp_6;
				_tmp_6 = (int) (_stmt.getLong(_columnIndexOfIsHamburgerMenu));
				_tmpIsHamburgerMenu = _tmp_6 != 0;
				// A new TWXCollection is created for each row. The returned list holds separate
				// objects, not one reused instance.
				_item = new TWXCollection(_tmpId, _tmpPaidCollectionId, _tmpPreviewCollectionId,
						_tmpCollectionStyleId, _tmpProjectId,
						_tmpName, _tmpTitle, _tmpIsFree, _tmpIsMostRecent, _tmpIsRoot,
						_tmpRequiresEntitlements, _tmpProductIdentifier, _tmpSortMode,
						_tmpOpenCollectionAs, _tmpPreviousOpenCollectionAs,
						_tmpSortOrder, _tmpPurchaseTitle, _tmpPurchaseInfo, _tmpIsOffline,
						_tmpIsAtomic, _tmpPublishedOn, _tmpCreatedOn,
						_tmpIsHamburgerMenu);
				// Rows are appended in the order SQLite steps them, and the query imposes no sort.
				_result.add(_item);
			}
			// Returned inside the try block, so the finally block still closes the statement
			// before the list reaches the caller.
			return _result;
		} finally {
			_stmt.close();
		}
	}
	
	/**
	 * Reads the single 0/1 value produced by the count comparison and turns it into a boolean.
	 */
	private static boolean queryHasCollectionValue(final String _sql, final String id,
	                                               final SQLiteConnection _connection) {
		final SQLiteStatement _stmt = _connection.prepare(_sql);
		try {
			int _argIndex = 1;
			// A null id binds NULL. count(id) over no matching rows is 0, so the method returns
			// false.
			if (id == null) {
				_stmt.bindNull(_argIndex);
			} else {
				_stmt.bindText(_argIndex, id);
			}
			final boolean _result;
			// The aggregate always yields a row, so this branch is normally taken. The false
			// branch only covers a result with no row at all.
			if (_stmt.step()) {
				final int _tmp;
				// Index 0 is the only result column, the count comparison, read by position
				// because it has no column name to look up.
				_tmp = (int) (_stmt.getLong(0));
				_result = _tmp != 0;
			} else {
				// Treats a missing row as "no such collection" instead of throwing.
				_result = false;
			}
			return _result;
		} finally {
			_stmt.close();
		}
	}
	
	/**
	 * Same loop-and-map pattern as queryAllRows, limited to one project by the bound project id.
	 */
	private static List<TWXCollection> queryByProjectIdRows(final String _sql,
	                                                        final String projectId,
	                                                        final SQLiteConnection _connection) {
		final SQLiteStatement _stmt = _connection.prepare(_sql);
		try {
			int _argIndex = 1;
			// Position 1 is the project id. Passing null leads to an empty list, because
			// project_id=NULL matches no row.
			if (projectId == null) {
				_stmt.bindNull(_argIndex);
			} else {
				_stmt.bindText(_argIndex, projectId);
			}
			final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
			final int _columnIndexOfPaidCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paid_collection_id");
			final int _columnIndexOfPreviewCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
					"preview_collection_id");
			final int _columnIndexOfCollectionStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collection_style_id");
			final int _columnIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
			final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
			final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
			final int _columnIndexOfIsFree = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_free");
			final int _columnIndexOfIsMostRecent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_most_recent");
			final int _columnIndexOfIsRoot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_root");
			final int _columnIndexOfRequiresEntitlements = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requires_entitlements");
			final int _columnIndexOfProductIdentifier = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_identifier");
			final int _columnIndexOfSortMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_mode");
			final int _columnIndexOfOpenCollectionAs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "open_collection_as");
			final int _columnIndexOfPreviousOpenCollectionAs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
					"previous_open_collection_as");
			final int _columnIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_order");
			final int _columnIndexOfPurchaseTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_title");
			final int _columnIndexOfPurchaseInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_info");
			final int _columnIndexOfIsOffline = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_offline");
			final int _columnIndexOfIsAtomic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_atomic");
			final int _columnIndexOfPublishedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "published_on");
			final int _columnIndexOfCreatedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "created_on");
			final int _columnIndexOfIsHamburgerMenu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_hamburger_menu");
			// The list starts empty, and a project with no collections returns it unchanged.
			final List<TWXCollection> _result = new ArrayList<TWXCollection>();
			// Reads every matching row. Unlike the single-row helpers, it does not stop after the
			// first match.
			while (_stmt.step()) {
				final TWXCollection _item;
				final String _tmpId;
				_tmpId = _stmt.getText(_columnIndexOfId);
				final String _tmpPaidCollectionId;
				if (_stmt.isNull(_columnIndexOfPaidCollectionId)) {
					_tmpPaidCollectionId = null;
				} else {
					_tmpPaidCollectionId = _stmt.getText(_columnIndexOfPaidCollectionId);
				}
				final String _tmpPreviewCollectionId;
				if (_stmt.isNull(_columnIndexOfPreviewCollectionId)) {
					_tmpPreviewCollectionId = null;
				} else {
					_tmpPreviewCollectionId = _stmt.getText(_columnIndexOfPreviewCollectionId);
				}
				final String _tmpCollectionStyleId;
				if (_stmt.isNull(_columnIndexOfCollectionStyleId)) {
					_tmpCollectionStyleId = null;
				} else {
					_tmpCollectionStyleId = _stmt.getText(_columnIndexOfCollectionStyleId);
				}
				final String _tmpProjectId;
				if (_stmt.isNull(_columnIndexOfProjectId)) {
					_tmpProjectId = null;
				} else {
					_tmpProjectId = _stmt.getText(_columnIndexOfProjectId);
				}
				final String _tmpName;
				if (_stmt.isNull(_columnIndexOfName)) {
					_tmpName = null;
				} else {
					_tmpName = _stmt.getText(_columnIndexOfName);
				}
				final String _tmpTitle;
				if (_stmt.isNull(_columnIndexOfTitle)) {
					_tmpTitle = null;
				} else {
					_tmpTitle = _stmt.getText(_columnIndexOfTitle);
				}
				final Boolean _tmpIsFree;
				final Integer _tmp;
				if (_stmt.isNull(_columnIndexOfIsFree)) {
					_tmp = null;
				} else {
					_tmp = (int) (_stmt.getLong(_columnIndexOfIsFree));
				}
				if (_tmp == null) {
					_tmpIsFree = null;
				} else {
					_tmpIsFree = _tmp != 0;
				}
				final boolean _tmpIsMostRecent;
				final int _tmp_1;
				_tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsMostRecent));
				_tmpIsMostRecent = _tmp_1 != 0;
				final boolean _tmpIsRoot;
				final int _tmp_2;
				_tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsRoot));
				_tmpIsRoot = _tmp_2 != 0;
				final boolean _tmpRequiresEntitlements;
				final int _tmp_3;
				_tmp_3 = (int) (_stmt.getLong(_columnIndexOfRequiresEntitlements));
				_tmpRequiresEntitlements = _tmp_3 != 0;
				final String _tmpProductIdentifier;
				if (_stmt.isNull(_columnIndexOfProductIdentifier)) {
					_tmpProductIdentifier = null;
				} else {
					_tmpProductIdentifier = _stmt.getText(_columnIndexOfProductIdentifier);
				}
				final String _tmpSortMode;
				if (_stmt.isNull(_columnIndexOfSortMode)) {
					_tmpSortMode = null;
				} else {
					_tmpSortMode = _stmt.getText(_columnIndexOfSortMode);
				}
				final String _tmpOpenCollectionAs;
				if (_stmt.isNull(_columnIndexOfOpenCollectionAs)) {
					_tmpOpenCollectionAs = null;
				} else {
					_tmpOpenCollectionAs = _stmt.getText(_columnIndexOfOpenCollectionAs);
				}
				final String _tmpPreviousOpenCollectionAs;
				if (_stmt.isNull(_columnIndexOfPreviousOpenCollectionAs)) {
					_tmpPreviousOpenCollectionAs = null;
				} else {
					_tmpPreviousOpenCollectionAs = _stmt.getText(_columnIndexOfPreviousOpenCollectionAs);
				}
				final long _tmpSortOrder;
				_tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder);
				final String _tmpPurchaseTitle;
				if (_stmt.isNull(_columnIndexOfPurchaseTitle)) {
					_tmpPurchaseTitle = null;
				} else {
					_tmpPurchaseTitle = _stmt.getText(_columnIndexOfPurchaseTitle);
				}
				final String _tmpPurchaseInfo;
				if (_stmt.isNull(_columnIndexOfPurchaseInfo)) {
					_tmpPurchaseInfo = null;
				} else {
					_tmpPurchaseInfo = _stmt.getText(_columnIndexOfPurchaseInfo);
				}
				final boolean _tmpIsOffline;
				final int _tmp_4;
				_tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsOffline));
				_tmpIsOffline = _tmp_4 != 0;
				final boolean _tmpIsAtomic;
				final int _tmp_5;
				_tmp_5 = (int) (_stmt.getLong(_columnIndexOfIsAtomic));
				_tmpIsAtomic = _tmp_5 != 0;
				final Integer _tmpPublishedOn;
				if (_stmt.isNull(_columnIndexOfPublishedOn)) {
					_tmpPublishedOn = null;
				} else {
					_tmpPublishedOn = (int) (_stmt.getLong(_columnIndexOfPublishedOn));
				}
				final Integer _tmpCreatedOn;
				if (_stmt.isNull(_columnIndexOfCreatedOn)) {
					_tmpCreatedOn = null;
				} else {
					_tmpCreatedOn = (int) (_stmt.getLong(_columnIndexOfCreatedOn));
				}
				final boolean _tmpIsHamburgerMenu;
				final int _tmp_6;
				_tmp_6 = (int) (_stmt.getLong(_columnIndexOfIsHamburgerMenu));
				_tmpIsHamburgerMenu = _tmp_6 != 0;
				_item = new TWXCollection(_tmpId, _tmpPaidCollectionId, _tmpPreviewCollectionId,
						_tmpCollectionStyleId, _tmpProjectId,
						_tmpName, _tmpTitle, _tmpIsFree, _tmpIsMostRecent, _tmpIsRoot,
						_tmpRequiresEntitlements, _tmpProductIdentifier, _tmpSortMode,
						_tmpOpenCollectionAs, _tmpPreviousOpenCollectionAs,
						_tmpSortOrder, _tmpPurchaseTitle, _tmpPurchaseInfo, _tmpIsOffline,
						_tmpIsAtomic, _tmpPublishedOn, _tmpCreatedOn,
						_tmpIsHamburgerMenu);
				// Each row becomes its own entity and is added in step order.
				_result.add(_item);
			}
			// Returned from inside try, so the statement is still closed by the finally block.
			return _result;
		} finally {
			_stmt.close();
		}
	}
	
	/**
	 * Maps the row with the exact given id. The value is bound as text and compared with = as-is,
	 * with no case folding.
	 */
	private static TWXCollection queryByIdRow(final String _sql, final String id,
	                                          final SQLiteConnection _connection) {
		final SQLiteStatement _stmt = _connection.prepare(_sql);
		try {
			int _argIndex = 1;
			// A null id binds NULL and matches nothing, so the result is null.
			if (id == null) {
				_stmt.bindNull(_argIndex);
			} else {
				_stmt.bindText(_argIndex, id);
			}
			final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
			final int _columnIndexOfPaidCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paid_collection_id");
			final int _columnIndexOfPreviewCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
					"preview_collection_id");
			final int _columnIndexOfCollectionStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collection_style_id");
			final int _columnIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
			final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
			final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
			final int _columnIndexOfIsFree = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_free");
			final int _columnIndexOfIsMostRecent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_most_recent");
			final int _columnIndexOfIsRoot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_root");
			final int _columnIndexOfRequiresEntitlements = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requires_entitlements");
			final int _columnIndexOfProductIdentifier = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_identifier");
			final int _columnIndexOfSortMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_mode");
			final int _columnIndexOfOpenCollectionAs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "open_collection_as");
			final int _columnIndexOfPreviousOpenCollectionAs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
					"previous_open_collection_as");
			final int _columnIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_order");
			final int _columnIndexOfPurchaseTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_title");
			final int _columnIndexOfPurchaseInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_info");
			final int _columnIndexOfIsOffline = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_offline");
			final int _columnIndexOfIsAtomic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_atomic");
			final int _columnIndexOfPublishedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "published_on");
			final int _columnIndexOfCreatedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "created_on");
			final int _columnIndexOfIsHamburgerMenu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_hamburger_menu");
			final TWXCollection _result;
			// One step is enough when at most one row carries the id. If several did, only the
			// first would be used.
			if (_stmt.step()) {
				final String _tmpId;
				_tmpId = _stmt.getText(_columnIndexOfId);
				final String _tmpPaidCollectionId;
				if (_stmt.isNull(_columnIndexOfPaidCollectionId)) {
					_tmpPaidCollectionId = null;
				} else {
					_tmpPaidCollectionId = _stmt.getText(_columnIndexOfPaidCollectionId);
				}
				final String _tmpPreviewCollectionId;
				if (_stmt.isNull(_columnIndexOfPreviewCollectionId)) {
					_tmpPreviewCollectionId = null;
				} else {
					_tmpPreviewCollectionId = _stmt.getText(_columnIndexOfPreviewCollectionId);
				}
				final String _tmpCollectionStyleId;
				if (_stmt.isNull(_columnIndexOfCollectionStyleId)) {
					_tmpCollectionStyleId = null;
				} else {
					_tmpCollectionStyleId = _stmt.getText(_columnIndexOfCollectionStyleId);
				}
				final String _tmpProjectId;
				if (_stmt.isNull(_columnIndexOfProjectId)) {
					_tmpProjectId = null;
				} else {
					_tmpProjectId = _stmt.getText(_columnIndexOfProjectId);
				}
				final String _tmpName;
				if (_stmt.isNull(_columnIndexOfName)) {
					_tmpName = null;
				} else {
					_tmpName = _stmt.getText(_columnIndexOfName);
				}
				final String _tmpTitle;
				if (_stmt.isNull(_columnIndexOfTitle)) {
					_tmpTitle = null;
				} else {
					_tmpTitle = _stmt.getText(_columnIndexOfTitle);
				}
				final Boolean _tmpIsFree;
				final Integer _tmp;
				if (_stmt.isNull(_columnIndexOfIsFree)) {
					_tmp = null;
				} else {
					_tmp = (int) (_stmt.getLong(_columnIndexOfIsFree));
				}
				if (_tmp == null) {
					_tmpIsFree = null;
				} else {
					_tmpIsFree = _tmp != 0;
				}
				final boolean _tmpIsMostRecent;
				final int _tmp_1;
				_tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsMostRecent));
				_tmpIsMostRecent = _tmp_1 != 0;
				final boolean _tmpIsRoot;
				final int _tmp_2;
				_tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsRoot));
				_tmpIsRoot = _tmp_2 != 0;
				final boolean _tmpRequiresEntitlements;
				final int _tmp_3;
				_tmp_3 = (int) (_stmt.getLong(_columnIndexOfRequiresEntitlements));
				_tmpRequiresEntitlements = _tmp_3 != 0;
				final String _tmpProductIdentifier;
				if (_stmt.isNull(_columnIndexOfProductIdentifier)) {
					_tmpProductIdentifier = null;
				} else {
					_tmpProductIdentifier = _stmt.getText(_columnIndexOfProductIdentifier);
				}
				final String _tmpSortMode;
				if (_stmt.isNull(_columnIndexOfSortMode)) {
					_tmpSortMode = null;
				} else {
					_tmpSortMode = _stmt.getText(_columnIndexOfSortMode);
				}
				final String _tmpOpenCollectionAs;
				if (_stmt.isNull(_columnIndexOfOpenCollectionAs)) {
					_tmpOpenCollectionAs = null;
				} else {
					_tmpOpenCollectionAs = _stmt.getText(_columnIndexOfOpenCollectionAs);
				}
				final String _tmpPreviousOpenCollectionAs;
				if (_stmt.isNull(_columnIndexOfPreviousOpenCollectionAs)) {
					_tmpPreviousOpenCollectionAs = null;
				} else {
					_tmpPreviousOpenCollectionAs = _stmt.getText(_columnIndexOfPreviousOpenCollectionAs);
				}
				final long _tmpSortOrder;
				_tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder);
				final String _tmpPurchaseTitle;
				if (_stmt.isNull(_columnIndexOfPurchaseTitle)) {
					_tmpPurchaseTitle = null;
				} else {
					_tmpPurchaseTitle = _stmt.getText(_columnIndexOfPurchaseTitle);
				}
				final String _tmpPurchaseInfo;
				if (_stmt.isNull(_columnIndexOfPurchaseInfo)) {
					_tmpPurchaseInfo = null;
				} else {
					_tmpPurchaseInfo = _stmt.getText(_columnIndexOfPurchaseInfo);
				}
				final boolean _tmpIsOffline;
				final int _tmp_4;
				_tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsOffline));
				_tmpIsOffline = _tmp_4 != 0;
				final boolean _tmpIsAtomic;
				final int _tmp_5;
				_tmp_5 = (int) (_stmt.getLong(_columnIndexOfIsAtomic));
				_tmpIsAtomic = _tmp_5 != 0;
				final Integer _tmpPublishedOn;
				if (_stmt.isNull(_columnIndexOfPublishedOn)) {
					_tmpPublishedOn = null;
				} else {
					_tmpPublishedOn = (int) (_stmt.getLong(_columnIndexOfPublishedOn));
				}
				final Integer _tmpCreatedOn;
				if (_stmt.isNull(_columnIndexOfCreatedOn)) {
					_tmpCreatedOn = null;
				} else {
					_tmpCreatedOn = (int) (_stmt.getLong(_columnIndexOfCreatedOn));
				}
				final boolean _tmpIsHamburgerMenu;
				final int _tmp_6;
				_tmp_6 = (int) (_stmt.getLong(_columnIndexOfIsHamburgerMenu));
				_tmpIsHamburgerMenu = _tmp_6 != 0;
				_result = new TWXCollection(_tmpId, _tmpPaidCollectionId, _tmpPreviewCollectionId,
						_tmpCollectionStyleId, _tmpProjectId,
						_tmpName, _tmpTitle, _tmpIsFree, _tmpIsMostRecent, _tmpIsRoot,
						_tmpRequiresEntitlements, _tmpProductIdentifier, _tmpSortMode,
						_tmpOpenCollectionAs, _tmpPreviousOpenCollectionAs,
						_tmpSortOrder, _tmpPurchaseTitle, _tmpPurchaseInfo, _tmpIsOffline,
						_tmpIsAtomic, _tmpPublishedOn, _tmpCreatedOn,
						_tmpIsHamburgerMenu);
			} else {
				// No row with this id gives null, which callers can use the same way as
				// hasCollection returning false.
				_result = null;
			}
			return _result;
		} finally {
			_stmt.close();
		}
	}
	
	/**
	 * Returns the first row of the project whose root flag is stored as exactly 1. The insert
	 * binding only ever writes 0 or 1 there.
	 */
	private static TWXCollection queryRootRow(final String _sql, final String projectId,
	                                          final SQLiteConnection _connection) {
		final SQLiteStatement _stmt = _connection.prepare(_sql);
		try {
			int _argIndex = 1;
			// The project id is the only bound value. The flag value is written into the SQL text,
			// so it needs no binding.
			if (projectId == null) {
				_stmt.bindNull(_argIndex);
			} else {
				_stmt.bindText(_argIndex, projectId);
			}
			final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
			final int _columnIndexOfPaidCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paid_collection_id");
			final int _columnIndexOfPreviewCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
					"preview_collection_id");
			final int _columnIndexOfCollectionStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collection_style_id");
			final int _columnIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
			final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
			final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
			final int _columnIndexOfIsFree = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_free");
			final int _columnIndexOfIsMostRecent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_most_recent");
			final int _columnIndexOfIsRoot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_root");
			final int _columnIndexOfRequiresEntitlements = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requires_entitlements");
			final int _columnIndexOfProductIdentifier = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_identifier");
			final int _columnIndexOfSortMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_mode");
			final int _columnIndexOfOpenCollectionAs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "open_collection_as");
			final int _columnIndexOfPreviousOpenCollectionAs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
					"previous_open_collection_as");
			final int _columnIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_order");
			final int _columnIndexOfPurchaseTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_title");
			final int _columnIndexOfPurchaseInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_info");
			final int _columnIndexOfIsOffline = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_offline");
			final int _columnIndexOfIsAtomic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_atomic");
			final int _columnIndexOfPublishedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "published_on");
			final int _columnIndexOfCreatedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "created_on");
			final int _columnIndexOfIsHamburgerMenu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_hamburger_menu");
			final TWXCollection _result;
			// If a project had more than one row flagged as root, only the first one stepped would
			// be returned.
			if (_stmt.step()) {
				final String _tmpId;
				_tmpId = _stmt.getText(_columnIndexOfId);
				final String _tmpPaidCollectionId;
				if (_stmt.isNull(_columnIndexOfPaidCollectionId)) {
					_tmpPaidCollectionId = null;
				} else {
					_tmpPaidCollectionId = _stmt.getText(_columnIndexOfPaidCollectionId);
				}
				final String _tmpPreviewCollectionId;
				if (_stmt.isNull(_columnIndexOfPreviewCollectionId)) {
					_tmpPreviewCollectionId = null;
				} else {
					_tmpPreviewCollectionId = _stmt.getText(_columnIndexOfPreviewCollectionId);
				}
				final String _tmpCollectionStyleId;
				if (_stmt.isNull(_columnIndexOfCollectionStyleId)) {
					_tmpCollectionStyleId = null;
				} else {
					_tmpCollectionStyleId = _stmt.getText(_columnIndexOfCollectionStyleId);
				}
				final String _tmpProjectId;
				if (_stmt.isNull(_columnIndexOfProjectId)) {
					_tmpProjectId = null;
				} else {
					_tmpProjectId = _stmt.getText(_columnIndexOfProjectId);
				}
				final String _tmpName;
				if (_stmt.isNull(_columnIndexOfName)) {
					_tmpName = null;
				} else {
					_tmpName = _stmt.getText(_columnIndexOfName);
				}
				final String _tmpTitle;
				if (_stmt.isNull(_columnIndexOfTitle)) {
					_tmpTitle = null;
				} else {
					_tmpTitle = _stmt.getText(_columnIndexOfTitle);
				}
				final Boolean _tmpIsFree;
				final Integer _tmp;
				if (_stmt.isNull(_columnIndexOfIsFree)) {
					_tmp = null;
				} else {
					_tmp = (int) (_stmt.getLong(_columnIndexOfIsFree));
				}
				if (_tmp == null) {
					_tmpIsFree = null;
				} else {
					_tmpIsFree = _tmp != 0;
				}
				final boolean _tmpIsMostRecent;
				final int _tmp_1;
				_tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsMostRecent));
				_tmpIsMostRecent = _tmp_1 != 0;
				final boolean _tmpIsRoot;
				final int _tmp_2;
				_tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsRoot));
				_tmpIsRoot = _tmp_2 != 0;
				final boolean _tmpRequiresEntitlements;
				final int _tmp_3;
				_tmp_3 = (int) (_stmt.getLong(_columnIndexOfRequiresEntitlements));
				_tmpRequiresEntitlements = _tmp_3 != 0;
				final String _tmpProductIdentifier;
				if (_stmt.isNull(_columnIndexOfProductIdentifier)) {
					_tmpProductIdentifier = null;
				} else {
					_tmpProductIdentifier = _stmt.getText(_columnIndexOfProductIdentifier);
				}
				final String _tmpSortMode;
				if (_stmt.isNull(_columnIndexOfSortMode)) {
					_tmpSortMode = null;
				} else {
					_tmpSortMode = _stmt.getText(_columnIndexOfSortMode);
				}
				final String _tmpOpenCollectionAs;
				if (_stmt.isNull(_columnIndexOfOpenCollectionAs)) {
					_tmpOpenCollectionAs = null;
				} else {
					_tmpOpenCollectionAs = _stmt.getText(_columnIndexOfOpenCollectionAs);
				}
				final String _tmpPreviousOpenCollectionAs;
				if (_stmt.isNull(_columnIndexOfPreviousOpenCollectionAs)) {
					_tmpPreviousOpenCollectionAs = null;
				} else {
					_tmpPreviousOpenCollectionAs = _stmt.getText(_columnIndexOfPreviousOpenCollectionAs);
				}
				final long _tmpSortOrder;
				_tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder);
				final String _tmpPurchaseTitle;
				if (_stmt.isNull(_columnIndexOfPurchaseTitle)) {
					_tmpPurchaseTitle = null;
				} else {
					_tmpPurchaseTitle = _stmt.getText(_columnIndexOfPurchaseTitle);
				}
				final String _tmpPurchaseInfo;
				if (_stmt.isNull(_columnIndexOfPurchaseInfo)) {
					_tmpPurchaseInfo = null;
				} else {
					_tmpPurchaseInfo = _stmt.getText(_columnIndexOfPurchaseInfo);
				}
				final boolean _tmpIsOffline;
				final int _tmp_4;
				_tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsOffline));
				_tmpIsOffline = _tmp_4 != 0;
				final boolean _tmpIsAtomic;
				final int _tmp_5;
				_tmp_5 = (int) (_stmt.getLong(_columnIndexOfIsAtomic));
				_tmpIsAtomic = _tmp_5 != 0;
				final Integer _tmpPublishedOn;
				if (_stmt.isNull(_columnIndexOfPublishedOn)) {
					_tmpPublishedOn = null;
				} else {
					_tmpPublishedOn = (int) (_stmt.getLong(_columnIndexOfPublishedOn));
				}
				final Integer _tmpCreatedOn;
				if (_stmt.isNull(_columnIndexOfCreatedOn)) {
					_tmpCreatedOn = null;
				} else {
					_tmpCreatedOn = (int) (_stmt.getLong(_columnIndexOfCreatedOn));
				}
				final boolean _tmpIsHamburgerMenu;
				final int _tmp_6;
				_tmp_6 = (int) (_stmt.getLong(_columnIndexOfIsHamburgerMenu));
				_tmpIsHamburgerMenu = _tmp_6 != 0;
				_result = new TWXCollection(_tmpId, _tmpPaidCollectionId, _tmpPreviewCollectionId,
						_tmpCollectionStyleId, _tmpProjectId,
						_tmpName, _tmpTitle, _tmpIsFree, _tmpIsMostRecent, _tmpIsRoot,
						_tmpRequiresEntitlements, _tmpProductIdentifier, _tmpSortMode,
						_tmpOpenCollectionAs, _tmpPreviousOpenCollectionAs,
						_tmpSortOrder, _tmpPurchaseTitle, _tmpPurchaseInfo, _tmpIsOffline,
						_tmpIsAtomic, _tmpPublishedOn, _tmpCreatedOn,
						_tmpIsHamburgerMenu);
			} else {
				// No root row in the project gives null.
				_result = null;
			}
			return _result;
		} finally {
			_stmt.close();
		}
	}
	
	/**
	 * Same as queryRootRow, except the SQL filters on is_hamburger_menu=1 and not on the root
	 * flag.
	 */
	private static TWXCollection queryHamburgerMenuRow(final String _sql, final String projectId,
	                                                   final SQLiteConnection _connection) {
		final SQLiteStatement _stmt = _connection.prepare(_sql);
		try {
			int _argIndex = 1;
			// Null project id binds NULL, so no row matches and the result is null.
			if (projectId == null) {
				_stmt.bindNull(_argIndex);
			} else {
				_stmt.bindText(_argIndex, projectId);
			}
			final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
			final int _columnIndexOfPaidCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "paid_collection_id");
			final int _columnIndexOfPreviewCollectionId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
					"preview_collection_id");
			final int _columnIndexOfCollectionStyleId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "collection_style_id");
			final int _columnIndexOfProjectId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "project_id");
			final int _columnIndexOfName = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "name");
			final int _columnIndexOfTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "title");
			final int _columnIndexOfIsFree = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_free");
			final int _columnIndexOfIsMostRecent = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_most_recent");
			final int _columnIndexOfIsRoot = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_root");
			final int _columnIndexOfRequiresEntitlements = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "requires_entitlements");
			final int _columnIndexOfProductIdentifier = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_identifier");
			final int _columnIndexOfSortMode = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_mode");
			final int _columnIndexOfOpenCollectionAs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "open_collection_as");
			final int _columnIndexOfPreviousOpenCollectionAs = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt,
					"previous_open_collection_as");
			final int _columnIndexOfSortOrder = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "sort_order");
			final int _columnIndexOfPurchaseTitle = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_title");
			final int _columnIndexOfPurchaseInfo = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "purchase_info");
			final int _columnIndexOfIsOffline = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_offline");
			final int _columnIndexOfIsAtomic = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_atomic");
			final int _columnIndexOfPublishedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "published_on");
			final int _columnIndexOfCreatedOn = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "created_on");
			final int _columnIndexOfIsHamburgerMenu = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "is_hamburger_menu");
			final TWXCollection _result;
			// Reads at most one row, so only the first flagged collection in the project is
			// returned.
			if (_stmt.step()) {
				final String _tmpId;
				_tmpId = _stmt.getText(_columnIndexOfId);
				final String _tmpPaidCollectionId;
				if (_stmt.isNull(_columnIndexOfPaidCollectionId)) {
					_tmpPaidCollectionId = null;
				} else {
					_tmpPaidCollectionId = _stmt.getText(_columnIndexOfPaidCollectionId);
				}
				final String _tmpPreviewCollectionId;
				if (_stmt.isNull(_columnIndexOfPreviewCollectionId)) {
					_tmpPreviewCollectionId = null;
				} else {
					_tmpPreviewCollectionId = _stmt.getText(_columnIndexOfPreviewCollectionId);
				}
				final String _tmpCollectionStyleId;
				if (_stmt.isNull(_columnIndexOfCollectionStyleId)) {
					_tmpCollectionStyleId = null;
				} else {
					_tmpCollectionStyleId = _stmt.getText(_columnIndexOfCollectionStyleId);
				}
				final String _tmpProjectId;
				if (_stmt.isNull(_columnIndexOfProjectId)) {
					_tmpProjectId = null;
				} else {
					_tmpProjectId = _stmt.getText(_columnIndexOfProjectId);
				}
				final String _tmpName;
				if (_stmt.isNull(_columnIndexOfName)) {
					_tmpName = null;
				} else {
					_tmpName = _stmt.getText(_columnIndexOfName);
				}
				final String _tmpTitle;
				if (_stmt.isNull(_columnIndexOfTitle)) {
					_tmpTitle = null;
				} else {
					_tmpTitle = _stmt.getText(_columnIndexOfTitle);
				}
				final Boolean _tmpIsFree;
				final Integer _tmp;
				if (_stmt.isNull(_columnIndexOfIsFree)) {
					_tmp = null;
				} else {
					_tmp = (int) (_stmt.getLong(_columnIndexOfIsFree));
				}
				if (_tmp == null) {
					_tmpIsFree = null;
				} else {
					_tmpIsFree = _tmp != 0;
				}
				final boolean _tmpIsMostRecent;
				final int _tmp_1;
				_tmp_1 = (int) (_stmt.getLong(_columnIndexOfIsMostRecent));
				_tmpIsMostRecent = _tmp_1 != 0;
				final boolean _tmpIsRoot;
				final int _tmp_2;
				_tmp_2 = (int) (_stmt.getLong(_columnIndexOfIsRoot));
				_tmpIsRoot = _tmp_2 != 0;
				final boolean _tmpRequiresEntitlements;
				final int _tmp_3;
				_tmp_3 = (int) (_stmt.getLong(_columnIndexOfRequiresEntitlements));
				_tmpRequiresEntitlements = _tmp_3 != 0;
				final String _tmpProductIdentifier;
				if (_stmt.isNull(_columnIndexOfProductIdentifier)) {
					_tmpProductIdentifier = null;
				} else {
					_tmpProductIdentifier = _stmt.getText(_columnIndexOfProductIdentifier);
				}
				final String _tmpSortMode;
				if (_stmt.isNull(_columnIndexOfSortMode)) {
					_tmpSortMode = null;
				} else {
					_tmpSortMode = _stmt.getText(_columnIndexOfSortMode);
				}
				final String _tmpOpenCollectionAs;
				if (_stmt.isNull(_columnIndexOfOpenCollectionAs)) {
					_tmpOpenCollectionAs = null;
				} else {
					_tmpOpenCollectionAs = _stmt.getText(_columnIndexOfOpenCollectionAs);
				}
				final String _tmpPreviousOpenCollectionAs;
				if (_stmt.isNull(_columnIndexOfPreviousOpenCollectionAs)) {
					_tmpPreviousOpenCollectionAs = null;
				} else {
					_tmpPreviousOpenCollectionAs = _stmt.getText(_columnIndexOfPreviousOpenCollectionAs);
				}
				final long _tmpSortOrder;
				_tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder);
				final String _tmpPurchaseTitle;
				if (_stmt.isNull(_columnIndexOfPurchaseTitle)) {
					_tmpPurchaseTitle = null;
				} else {
					_tmpPurchaseTitle = _stmt.getText(_columnIndexOfPurchaseTitle);
				}
				final String _tmpPurchaseInfo;
				if (_stmt.isNull(_columnIndexOfPurchaseInfo)) {
					_tmpPurchaseInfo = null;
				} else {
					_tmpPurchaseInfo = _stmt.getText(_columnIndexOfPurchaseInfo);
				}
				final boolean _tmpIsOffline;
				final int _tmp_4;
				_tmp_4 = (int) (_stmt.getLong(_columnIndexOfIsOffline));
				_tmpIsOffline = _tmp_4 != 0;
				final boolean _tmpIsAtomic;
				final int _tmp_5;
				_tmp_5 = (int) (_stmt.getLong(_columnIndexOfIsAtomic));
				_tmpIsAtomic = _tmp_5 != 0;
				final Integer _tmpPublishedOn;
				if (_stmt.isNull(_columnIndexOfPublishedOn)) {
					_tmpPublishedOn = null;
				} else {
					_tmpPublishedOn = (int) (_stmt.getLong(_columnIndexOfPublishedOn));
				}
				final Integer _tmpCreatedOn;
				if (_stmt.isNull(_columnIndexOfCreatedOn)) {
					_tmpCreatedOn = null;
				} else {
					_tmpCreatedOn = (int) (_stmt.getLong(_columnIndexOfCreatedOn));
				}
				final boolean _tmpIsHamburgerMenu;
				final int _tmp_6;
				_tmp_6 = (int) (_stmt.getLong(_columnIndexOfIsHamburgerMenu));
				_tmpIsHamburgerMenu = _tmp_6 != 0;
				_result = new TWXCollection(_tmpId, _tmpPaidCollectionId, _tmpPreviewCollectionId,
						_tmpCollectionStyleId, _tmpProjectId,
						_tmpName, _tmpTitle, _tmpIsFree, _tmpIsMostRecent, _tmpIsRoot,
						_tmpRequiresEntitlements, _tmpProductIdentifier, _tmpSortMode,
						_tmpOpenCollectionAs, _tmpPreviousOpenCollectionAs,
						_tmpSortOrder, _tmpPurchaseTitle, _tmpPurchaseInfo, _tmpIsOffline,
						_tmpIsAtomic, _tmpPublishedOn, _tmpCreatedOn,
						_tmpIsHamburgerMenu);
			} else {
				// A project with no row flagged 1 yields null.
				_result = null;
			}
			return _result;
		} finally {
			_stmt.close();
		}
	}
	
	/**
	 * Reads the one aggregate value from the size query and keeps SQL NULL as a Java null, not 0.
	 */
	private static Long queryCollectionSizeValue(final String _sql, final String projectId,
	                                             final String collectionId,
	                                             final SQLiteConnection _connection) {
		final SQLiteStatement _stmt = _connection.prepare(_sql);
		try {
			// Position 1 is ci.project_id, the first ? in the WHERE clause.
			int _argIndex = 1;
			if (projectId == null) {
				_stmt.bindNull(_argIndex);
			} else {
				_stmt.bindText(_argIndex, projectId);
			}
			// Position 2 is ci.collection_id. Swapping the two arguments would silently give a sum
			// for a different filter instead of an error.
			_argIndex = 2;
			if (collectionId == null) {
				_stmt.bindNull(_argIndex);
			} else {
				_stmt.bindText(_argIndex, collectionId);
			}
			final Long _result;
			// An aggregate query without GROUP BY returns one row even when nothing matched, so
			// step is normally true.
			if (_stmt.step()) {
				final Long _tmp;
				// sum() over no rows gives NULL. Checking isNull first keeps that case as null,
				// where reading it directly with getLong would not. For example, a collection with
				// no content items returns null, and one with item sizes 10 and 40 returns 50.
				if (_stmt.isNull(0)) {
					_tmp = null;
				} else {
					_tmp = _stmt.getLong(0);
				}
				_result = _tmp;
			} else {
				// Only reached if the statement produced no row at all. The result is null, the
				// same as an empty sum.
				_result = null;
			}
			return _result;
		} finally {
			_stmt.close();
		}
	}
	
	/**
	 * Static holder whose only member reports the converter list. It holds no state.
	 */
	public static final class Companion {
		/**
		 * A private constructor, so the static Companion field is the only instance.
		 */
		private Companion() {
		}
		
		// this DAO needs no type converters
		public final List<KClass<?>> getRequiredConverters() {
			return EmptyList.INSTANCE;
		}
	}
}
