package com.galvorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galvorio.callbacks.ChessPuzzles;
import com.galvorio.ui.QueryStatus;
import com.galvorio.ui.ResponseStatus;
import com.galvorio.ui.ServerResponse;
import com.galvorio.ui.Trigger;
import com.galvorio.ui.QueryResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    /**
     * Waiting for "Create" means the list reply has arrived. The extra idle lets the rows settle
     * before names are typed.
     */
    private Device openUsers() throws Exception {
        StandIns.start();
        Device device = Device.launch();
        device.click("Users");
        assertTrue(device.waitFor("Create", 10));
        device.idle(2);
        return device;
    }

    private void create(Device device, String name) {
        device.type(name);
        device.click("Create");
        device.idle(1);
        assertTrue(device.waitFor(name, 10));
    }

    /** The edit button beside the user, the new name, Update; the list shows the new name. */
    private void rename(Device device, String name, String newName) {
        // Index 1 is the edit image beside the name. The delete test below uses index 0, which
        // leads to a Yes confirmation.
        assertTrue(device.tapImageBeside(name, 1));
        assertTrue(device.waitFor("Update", 10));
        device.type(newName);
        device.click("Update");
        assertTrue(device.waitFor(newName, 10));
        // The old name must be gone, so the row was renamed rather than a second user added.
        assertFalse(device.texts().contains(name));
    }

    @Test
    public void createRenameDeleteAndPickAUser() throws Exception {
        Device device = openUsers();
        create(device, "Alice");
        create(device, "Bob");

        rename(device, "Alice", "Carol");

        assertTrue(device.tapImageBeside("Bob", 0));
        assertTrue(device.waitFor("Yes", 10));
        device.click("Yes");
        device.idle(2);
        assertFalse(device.texts().contains("Bob"));

        // Tapping a user picks it and leaves the list: the screen shows "Users" and the picked
        // name but no "Create" field.
        device.click("Carol");
        assertTrue(device.waitFor("Users", 10));
        assertFalse(device.texts().contains("Create"));
        assertTrue(device.texts().contains("Carol"));
    }

    @Test
    @Config(qualifiers = "w400dp-h1400dp") // five users and the new user's field in one screen
    public void atFiveUsersASixthIsRefusedButARenameIsTaken() throws Exception {
        Device device = openUsers();
        for (String name : new String[] {"Eve", "Dan", "Cid", "Bob", "Ann"}) {
            create(device, name);
        }
        // With five users stored, a sixth is refused by a dialog. A rename at the cap still goes
        // through.
        device.type("Fay");
        device.click("Create");
        assertTrue(device.waitFor("You have reached the maximum number of users", 5));
        device.click("OK");

        rename(device, "Cid", "Cyd");
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        Device device = openUsers();
        device.click("Create");
        assertTrue(device.waitFor("You haven't entered a username", 5));
    }

    @Test
    public void withoutTheServerTheConnectionErrorShowsAndRetryLoads() throws Exception {
        StandIns.start();
        // The SQL entry is removed from the JVM properties. The second start() therefore launches
        // a new server on the same port, which Retry then reaches.
        StandIns.stopSql();
        Device device = Device.launch();
        device.click("Users");
        assertTrue(device.waitFor("Cannot Connect to Server", 10));
        StandIns.start();
        device.click("Retry");
        assertTrue(device.waitFor("Create", 10));
    }

    @Test
    public void aSqlErrorReplyIsShown() throws Exception {
        StandIns.start();
        Device device = Device.launch();
        // Sends a query for a table absent from the seed straight through the current page. The
        // reply's error text, naming the table, must reach the screen. The assertion message
        // prints the texts on failure.
        ChessPuzzles.getApp().currentPage().query("select * from NO_SUCH_TABLE", new Trigger());
        device.idle(3);
        assertTrue(device.texts().toString(), device.texts().toString().contains("NO_SUCH_TABLE"));
    }

    @Test
    public void replyParserErrorAndTransactionBranches() {
        // A message wrapped between two ERROR markers parses to SQL status with that message.
        QueryResult error = new QueryResult("$|ERROR|$bad column$|ERROR|$");
        assertEquals(QueryStatus.SQL, error.getStatus());
        assertEquals("bad column", error.getMessage());
        assertEquals(QueryStatus.SQL, new QueryResult("A$|C|$B$|C|$1$|R|$x$|C|$").getStatus());

        // The X-separated reply yields two results. The first is read by column name "N" and row
        // 0.
        ServerResponse response = new ServerResponse("0$|X|$N$|C|$1$|R|$7$|C|$$|X|$0$|X|$0");
        assertEquals(2, response.getCount());
        assertEquals("7", response.getResult(0).getCell("N", 0));
        assertEquals(ResponseStatus.SQL, new ServerResponse("0$|X|$$|ERROR|$x$|X|$0").getStatus());
        assertEquals(ResponseStatus.RESULT, new ServerResponse("0$|X|$A$|C|$1$|R|$x$|C|$y$|C|$$|X|$0").getStatus());
    }
}
