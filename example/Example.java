/*
 * Runs one unit of work from start to end against the data storage the factory returns. It opens
 * the storage as user "example", takes the user and role services from it, creates two roles and
 * registers two users. It then checks logins and role membership, lists users and roles, and
 * finally commits and closes. Passwords are stored as digests from encrypt, and the login query
 * passes a digest of the typed word, so the two digests are what get compared.
 */
import org.telvizo.user.Role;
import org.telvizo.user.User;
import org.telvizo.user.business.DataStorage;
import org.telvizo.user.business.RoleService;
import org.telvizo.user.business.UserService;
import org.telvizo.user.datastorage.DataStorageFactory;

/**
 * Creates roles, registers users and reads them back through the library.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        DataStorage storage = DataStorageFactory.getDataStorage();
        storage.openResources("example");
        UserService users = storage.getUserService();
        RoleService roles = storage.getRoleService();

        for (String name : new String[] {"member", "admin"}) {
            Role role = new Role();
            role.setRole(name);
            role.setDescription("The " + name + " role");
            // Only "member" is a default role, so register gives alice and bob member but not
            // admin; the checks below print true for member and false for admin.
            role.setDefaultRole(name.equals("member"));
            roles.create(role);
        }
        for (String name : new String[] {"alice", "bob"}) {
            User user = new User();
            user.setUsername(name);
            user.setEmail(name + "@example.org");
            user.setPassword(users.encrypt(name + "-secret"));
            users.register(user);
            System.out.println("registered " + name + ", password digest " + user.getPassword());
        }

        User alice = users.findByUsernamePassword("alice", users.encrypt("alice-secret"), true);
        System.out.println("alice logs in: " + (alice != null));
        // The digest of "guess" differs from the stored one, so the lookup returns null and this
        // prints false.
        System.out.println("alice logs in with a wrong password: "
                + (users.findByUsernamePassword("alice", users.encrypt("guess"), true) != null));
        System.out.println("alice is a member: " + users.isUserInRole(alice, roles.findByRole("member")));
        System.out.println("alice is an admin: " + users.isUserInRole(alice, roles.findByRole("admin")));

        // register enables each user, so asking for enabled users lists both alice and bob.
        for (User user : users.findAll(true)) {
            // register sets the registration date, so getTime here does not hit a null date for
            // these users.
            System.out.println("user " + user.getUsername() + ", registered " + user.getRegistrationDate().getTime());
        }
        for (Role role : roles.findAll()) {
            StringBuilder holders = new StringBuilder();
            for (User user : role.getUsers()) {
                holders.append(' ').append(user.getUsername());
            }
            System.out.println("role " + role.getRole() + " held by:" + holders);
        }
        // Commits before closing, so the roles and users made above are kept.
        storage.commit();
        storage.closeResources();
    }
}
