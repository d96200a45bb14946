/*
 * Tests the library end to end through the factory's data storage. Before each test a fresh
 * storage is opened as "test" and its user and role services are fetched. After each test the
 * storage is aborted and closed. Data a test commits through reopen stays in the database for
 * later tests, so every test uses its own usernames and role names. Helpers build users with the
 * digest of "pw" and create users or roles and read them back, because create returns nothing.
 */
package org.telvizo.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.telvizo.business.exception.BusinessException;
import org.telvizo.user.business.DataStorage;
import org.telvizo.user.business.RoleService;
import org.telvizo.user.business.UserService;
import org.telvizo.user.datastorage.DataStorageFactory;
import org.telvizo.user.impl.DataStorageImpl;

/**
 * The jobs of the library, each through DataStorageFactory on the embedded database.
 */
public class SecurityTest {

    /**
     * Replaced in every open, so each test starts with a new unit of work and services bound to
     * it.
     */
    private DataStorage storage;
    private UserService users;
    private RoleService roles;

    @Before
    public void open() throws BusinessException {
        storage = DataStorageFactory.getDataStorage();
        storage.openResources("test");
        users = storage.getUserService();
        roles = storage.getRoleService();
    }

    /**
     * Rolls back what the test left uncommitted, so only data committed by reopen outlives the
     * test.
     */
    @After
    public void close() throws BusinessException {
        storage.abort();
        storage.closeResources();
    }

    /** Commits and opens a new unit of work, so that what follows is read from the database. */
    private void reopen() throws BusinessException {
        // Commits first, so the work is kept; close then aborts a transaction that holds nothing
        // new, and open starts a fresh one whose reads come from the database.
        storage.commit();
        close();
        open();
    }

    private User newUser(String username, String firstName, boolean enabled) {
        User user = new User();
        user.setUsername(username);
        user.setFirstName(firstName);
        user.setSurname(username + "son");
        user.setEmail(username + "@mail.org");
        // Every test user gets the digest of "pw", which the login test digests again to log in.
        user.setPassword(users.encrypt("pw"));
        user.setEnabled(enabled);
        return user;
    }

    private User created(String username, String firstName, boolean enabled) throws BusinessException {
        users.create(newUser(username, firstName, enabled));
        // create returns nothing, so the user is read back by username to get the stored copy with
        // its generated id; the same enabled flag must be passed or null comes back.
        return users.findByUsername(username, enabled);
    }

    private Role createdRole(String name, boolean defaultRole) throws BusinessException {
        Role role = new Role();
        role.setRole(name);
        role.setDescription(name + " role");
        role.setDefaultRole(defaultRole);
        roles.create(role);
        // Reads the role back by name to get its generated id, which role equality and findById
        // need.
        return roles.findByRole(name);
    }

    private static List<String> usernames(List<User> list) {
        List<String> names = new ArrayList<String>();
        for (User user : list) {
            names.add(user.getUsername());
        }
        return names;
    }

    private static List<String> roleNames(List<Role> list) {
        List<String> names = new ArrayList<String>();
        for (Role role : list) {
            names.add(role.getRole());
        }
        return names;
    }

    @Test
    public void unitOfWorkCommitsAndWorksAgainAfterReconnect() throws BusinessException {
        // Casts to the implementation to reach its entity manager, and expects a transaction to be
        // active right after openResources.
        assertTrue(((DataStorageImpl) storage).getUserConnection().getTransaction().isActive());
        created("uow1", "Ann", true);
        storage.commit();
        // After the commit, disconnect and connect give a new transaction, and the user created
        // next must be saved in it; reopen commits it.
        storage.disconnectResources();
        storage.connectResources();
        created("uow2", "Ann", true);
        reopen();
        assertNotNull(users.findByUsername("uow1", true));
        assertNotNull(users.findByUsername("uow2", true));
    }

    @Test
    public void abortUndoesCreate() throws BusinessException {
        created("aborted", "Ann", true);
        // The abort rolls back the uncommitted create, so the same storage no longer finds the
        // user.
        storage.abort();
        assertNull(users.findByUsername("aborted", true));
    }

    @Test
    public void createStoresFields() throws BusinessException {
        // Made disabled on purpose: create keeps the flag as given, so the lookup below must ask
        // for disabled users.
        User user = newUser("create1", "Carl", false);
        user.setPhone("123");
        user.setFax("456");
        user.setNotes("notes");
        users.create(user);
        reopen();
        User found = users.findByUsername("create1", false);
        assertEquals("Carl", found.getFirstName());
        assertEquals("create1son", found.getSurname());
        assertEquals("create1@mail.org", found.getEmail());
        assertEquals("123", found.getPhone());
        assertEquals("456", found.getFax());
        assertEquals("notes", found.getNotes());
        assertEquals(users.encrypt("pw"), found.getPassword());
        assertFalse(found.isEnabled());
    }

    @Test
    public void createRefusesTakenUsernameAndNull() throws BusinessException {
        created("takenOn", "Ann", true);
        created("takenOff", "Ann", false);
        // A taken username is refused whether its holder is enabled or disabled.
        for (String name : new String[] {"takenOn", "takenOff"}) {
            try {
                users.create(newUser(name, "Bob", true));
                fail(name);
            } catch (BusinessException expected) {
            }
        }
        try {
            // A null user fails with IllegalArgumentException rather than BusinessException.
            users.create(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void registerDatesEnablesAndGivesDefaultRoles() throws BusinessException {
        Role given = createdRole("regDefault", true);
        Role other = createdRole("regOther", false);
        // Passed in disabled, yet found below with enabled true, because register enables the
        // user; it also gets only the default role.
        users.register(newUser("reg1", "Dan", false));
        reopen();
        User user = users.findByUsername("reg1", true);
        assertNotNull(user.getRegistrationDate());
        assertTrue(users.isUserInRole(user, given));
        assertFalse(users.isUserInRole(user, other));
    }

    @Test
    public void updateSavesFieldsAndRoles() throws BusinessException {
        Role first = createdRole("updFirst", false);
        Role second = createdRole("updSecond", false);
        User user = created("upd1", "Eve", true);
        user.setSurname("Newname");
        user.getRoles().add(first);
        user.getRoles().add(second);
        users.update(user);
        reopen();
        user = users.findByUsername("upd1", true);
        assertEquals("Newname", user.getSurname());
        assertEquals(2, user.getRoles().size());
        // The reloaded roles are new instances, so this removal works only because Role.equals
        // compares ids.
        user.getRoles().remove(first);
        users.update(user);
        reopen();
        assertEquals(List.of("updSecond"), roleNames(users.findByUsername("upd1", true).getRoles()));
    }

    @Test
    public void deleteUserKeepsRoles() throws BusinessException {
        Role role = createdRole("delUserRole", false);
        User user = created("del1", "Fay", true);
        user.getRoles().add(role);
        users.update(user);
        // Deletes a freshly read copy of the user that was just linked to the role.
        users.delete(users.findByUsername("del1", true));
        reopen();
        assertNull(users.findByUsername("del1", true));
        // Deleting the user removes its join rows but keeps the role, which now has no holders.
        assertTrue(roles.findByRole("delUserRole").getUsers().isEmpty());
    }

    @Test
    public void logInAndEncrypt() throws BusinessException {
        // Pins the digest of "abc" to a fixed lower-case hex value, so any change to the digest
        // breaks stored passwords and this test.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", users.encrypt("abc"));
        created("login1", "Gus", true);
        created("loginOff", "Gus", false);
        reopen();
        assertEquals("login1", users.findByUsernamePassword("login1", users.encrypt("pw"), true).getUsername());
        assertNull(users.findByUsernamePassword("login1", users.encrypt("wrong"), true));
        assertNull(users.findByUsernamePassword("nobody", users.encrypt("pw"), true));
        // The password is right, but the user is disabled and true is asked for, so the login
        // fails.
        assertNull(users.findByUsernamePassword("loginOff", users.encrypt("pw"), true));
    }

    @Test
    public void findOneUser() throws BusinessException {
        User user = created("one1", "Hal", true);
        reopen();
        assertEquals("one1", users.findById(user.getUserId()).getUsername());
        // The user exists but is enabled, so asking for a disabled one gives null.
        assertNull(users.findByUsername("one1", false));
    }

    @Test
    public void listUsers() throws BusinessException {
        // register enables and dates listOn, while listOff is only created, so it stays disabled
        // with no registration date.
        users.register(newUser("listOn", "Ida", true));
        created("listOff", "Ida", false);
        reopen();
        assertTrue(usernames(users.findAll(true)).contains("listOn"));
        assertFalse(usernames(users.findAll(true)).contains("listOff"));
        assertTrue(usernames(users.findAll(false)).contains("listOff"));
        assertTrue(usernames(users.findRegisteredUsers(true)).contains("listOn"));
        // listOff has no registration date, so it is not among registered users even when disabled
        // users are asked for.
        assertFalse(usernames(users.findRegisteredUsers(false)).contains("listOff"));
        List<String> registering = usernames(users.findRegisteringUsers());
        assertTrue(registering.contains("listOff"));
        assertFalse(registering.contains("listOn"));
    }

    @Test
    public void searchUsers() throws BusinessException {
        // The two users share a first name and prefixes and differ in the enabled flag, so each
        // search below shows the flag filter at work.
        created("zqOn", "Zqfirst", true);
        created("zqOff", "Zqfirst", false);
        reopen();
        List<String> on = List.of("zqOn");
        assertEquals(on, usernames(users.findByEmail("zqOn@mail.org", true)));
        assertEquals(on, usernames(users.findByFirstName("Zqfirst", true)));
        assertEquals(on, usernames(users.findBySurname("zqOnson", true)));
        assertEquals(on, usernames(users.findByFirstNameSurname("Zqfirst", "zqOnson", true)));
        assertEquals(on, usernames(users.findByFirstNameFirstLetter("Zq", true)));
        // "zqO" is a prefix of both "zqOnson" and "zqOffson"; only the enabled filter leaves zqOn.
        assertEquals(on, usernames(users.findBySurnameFirstLetter("zqO", true)));
        assertEquals(on, usernames(users.findByUsernameFirstLetter("zq", true)));
        // "qOf" occurs in zqOff's username, surname and email; the user is listed once, not once
        // per field.
        assertEquals(List.of("zqOff"), usernames(users.findByWord("qOf", false)));
        assertEquals(on, usernames(users.findByWord("qOn@", true)));
    }

    @Test
    public void userInRoleReadSeparately() throws BusinessException {
        Role role = createdRole("inRole", false);
        createdRole("notInRole", false);
        User user = created("inRole1", "Ken", true);
        user.getRoles().add(role);
        users.update(user);
        reopen();
        user = users.findByUsername("inRole1", true);
        // The role is read separately from the user, so membership is decided by identity in the
        // database and not by object identity.
        assertTrue(users.isUserInRole(user, roles.findByRole("inRole")));
        assertFalse(users.isUserInRole(user, roles.findByRole("notInRole")));
    }

    @Test
    public void createRoleRefusesTakenNameAndNull() throws BusinessException {
        createdRole("taken", false);
        reopen();
        assertEquals("taken role", roles.findByRole("taken").getDescription());
        try {
            // The taken name fails in roles.create with BusinessException, before the helper reads
            // the role back.
            createdRole("taken", true);
            fail();
        } catch (BusinessException expected) {
        }
        try {
            roles.create(null);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void updateRoleSavesFieldsAndUsers() throws BusinessException {
        Role role = createdRole("updRole", false);
        User kept = created("updRoleKept", "Lea", true);
        User dropped = created("updRoleDropped", "Lea", true);
        role.setRole("updRoleNew");
        role.setDescription("new");
        role.setDefaultRole(true);
        // The users are added from the role's side, and the role update saves the join rows from
        // that side.
        role.getUsers().add(kept);
        role.getUsers().add(dropped);
        roles.update(role);
        reopen();
        role = roles.findByRole("updRoleNew");
        assertEquals("new", role.getDescription());
        assertTrue(role.isDefaultRole());
        assertTrue(users.isUserInRole(users.findByUsername("updRoleDropped", true), role));
        // Removes the entry at index 1 of the reloaded list, which the assertions below take to be
        // updRoleDropped.
        role.getUsers().remove(1);
        roles.update(role);
        // Checked without reopen, right after the update in the same transaction.
        assertTrue(users.isUserInRole(users.findByUsername("updRoleKept", true), role));
        assertFalse(users.isUserInRole(users.findByUsername("updRoleDropped", true), role));
    }

    @Test
    public void deleteRoleHeldByUsers() throws BusinessException {
        Role gone = createdRole("goneRole", false);
        Role kept = createdRole("keptRole", false);
        User user = created("delRole1", "Max", true);
        user.getRoles().add(gone);
        user.getRoles().add(kept);
        users.update(user);
        reopen();
        // The role passed to delete is read fresh in the new unit of work.
        roles.delete(roles.findByRole("goneRole"));
        reopen();
        // A missing role name gives null from the service.
        assertNull(roles.findByRole("goneRole"));
        // The user keeps only the role that was not deleted.
        assertEquals(List.of("keptRole"), roleNames(users.findByUsername("delRole1", true).getRoles()));
    }

    @Test
    public void findRoles() throws BusinessException {
        Role role = createdRole("findRole", false);
        User user = created("findRole1", "Ned", true);
        user.getRoles().add(role);
        users.update(user);
        // Nothing is committed here, so these finds see the uncommitted role and link within the
        // open transaction.
        assertTrue(roleNames(roles.findAll()).contains("findRole"));
        assertNull(roles.findByRole("noSuchRole"));
        // The role read by id lists the user that the user-side update linked to it.
        assertEquals(List.of("findRole1"), usernames(roles.findById(role.getRoleId()).getUsers()));
        assertEquals(List.of("findRole"), roleNames(roles.findByUser(users.findByUsername("findRole1", true))));
    }
}
