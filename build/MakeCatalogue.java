// Build step: makes the bundled catalogue assets.db from the app's own schema
// (DaoMaster.createAllTables), with user_version = SCHEMA_VERSION and one DATABASE_TIMESTAMP row
// of -1, so that the first update asks the server for the whole catalogue.
// Usage: java -cp <app classes, greenDAO, android-all, sqlite-jdbc> build/MakeCatalogue.java <assets.db>
import org.greenrobot.greendao.database.Database;

import java.io.File;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import ru.calrerel.audiolitera.database.entities.DaoMaster;

public class MakeCatalogue {
    public static void main(String[] args) throws Exception {
        File file = new File(args[0]);
        file.getParentFile().mkdirs();
        // The old file is deleted first. createAllTables runs with ifNotExists false, so tables
        // already present would make CREATE TABLE fail.
        file.delete();
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + file.getPath());
             Statement statement = connection.createStatement()) {
            // This greenDAO Database only forwards single-argument execSQL calls to JDBC. Table
            // creation needs nothing more, and any other call fails loudly.
            Database db = (Database) Proxy.newProxyInstance(Database.class.getClassLoader(), new Class<?>[]{Database.class},
                    (proxy, method, params) -> {
                        if (!method.getName().equals("execSQL") || params.length != 1)
                            throw new UnsupportedOperationException(method.getName());
                        statement.execute((String) params[0]);
                        return null;
                    });
            DaoMaster.createAllTables(db, false);
            statement.execute("INSERT INTO DATABASE_TIMESTAMP (_id) VALUES (-1)");
            // Android reads user_version as the database version, so this must match the schema
            // the app expects.
            statement.execute("PRAGMA user_version = " + DaoMaster.SCHEMA_VERSION);
        }
    }
}
