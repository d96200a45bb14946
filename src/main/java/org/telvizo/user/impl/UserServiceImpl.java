/*
 * Serves user queries and changes by pairing UserDAO calls with conversions between the public
 * User bean and the database user DTO. Finders pass the storage's current entity manager to the
 * DAO and convert the results with convertUser or convertUsers, which copy each user's roles one
 * level deep. update and delete go through convertToUser, which starts from the stored DTO for the
 * user id and rebuilds its role list by id lookups. register fills in registration data and
 * default roles, then saves through update. encrypt turns a string into a lowercase hex MD5
 * digest.
 */
package org.telvizo.user.impl;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.persistence.NoResultException;

import org.telvizo.business.exception.BusinessException;
import org.telvizo.user.User;
import org.telvizo.user.business.DataStorage;
import org.telvizo.user.business.UserService;
import org.telvizo.user.userdb.dao.RoleDAO;
import org.telvizo.user.userdb.dao.UserDAO;
import org.telvizo.user.userdb.dto.Role;

/**
 *
 * @see org.telvizo.user.business.UserService
 */
public class UserServiceImpl extends BaseServiceImpl implements UserService {

    /**
     * One DAO per service instance; every call below hands it the storage's current entity
     * manager.
     */
    UserDAO userDAO = null;

    /**
     * Default constructor.
     *
     * @param dataStorage the data storage to set.
     */
    public UserServiceImpl(final DataStorage dataStorage) {
        super(dataStorage);
        userDAO = new UserDAO();
    }

    /**
     * Null input gives null. Roles are copied with their scalar fields only, leaving out their
     * users, so conversion does not cycle between users and roles. A null role collection yields
     * an empty roles list.
     */
    protected User convertUser(org.telvizo.user.userdb.dto.User userUser) {
        if (userUser == null) {
    		return null;    		
    	}
    	
    	User user = new User();
    	user.setEmail(userUser.getEmail());
    	user.setEnabled(userUser.getEnabled());
    	user.setFax(userUser.getFax());
    	user.setFirstName(userUser.getFirstName());
    	user.setNotes(userUser.getNotes());
    	user.setPassword(userUser.getPassword());
    	user.setPhone(userUser.getPhone());
    	user.setRegistrationDate(userUser.getRegistrationDate());    	
    	user.setSurname(userUser.getSurname());
    	user.setUserId(userUser.getUserId());
    	user.setUsername(userUser.getUsername());
		
		Collection<Role> roleRoles = userUser.getRoles();    	
		List<org.telvizo.user.Role> roles = new ArrayList<org.telvizo.user.Role>();
		if (roleRoles != null) {
			Iterator<Role> it = roleRoles.iterator();
			while (it.hasNext()) {
	    		Role roleRole = it.next();    		
	    		org.telvizo.user.Role role = new org.telvizo.user.Role();
	    		role.setDescription(roleRole.getDescription());
	    		role.setRole(roleRole.getRole());
	    		role.setRoleId(roleRole.getRoleId());
	    		role.setDefaultRole(roleRole.getDefaultRole());
	    		roles.add(role);
			}
		}    	
    	user.setRoles(roles);
   		return user;    	
    }

    /**
     * Null gives an empty list. Each element is converted in order, and null elements stay null.
     */
    protected List<User> convertUsers(List<org.telvizo.user.userdb.dto.User> userUsers) {
        if (userUsers == null) {
        	return new ArrayList<User>();
        }
		List<User> users = new ArrayList<User>();
	    Iterator<org.telvizo.user.userdb.dto.User> it = userUsers.iterator();
	    while (it.hasNext()) {
	    	org.telvizo.user.userdb.dto.User userUser = it.next();	    			
	    	users.add(convertUser(userUser));
	    }    	
	    return users;
    }
       
    /**
     * Returns null for null. When the DAO finds the id, the stored DTO is returned with its scalar
     * fields untouched, and update copies them afterwards. Only when the DAO throws
     * NoResultException is a new DTO filled from the bean, id included.
     */
    protected org.telvizo.user.userdb.dto.User convertToUser(User user) throws BusinessException {
        if (user == null) {
    		return null;
    	}
    	
        org.telvizo.user.userdb.dto.User newUser = null;
        
        try {
        	newUser = userDAO.findById(user.getUserId(), getUserConnection());
        }
        catch (NoResultException ex) {
        	newUser = new org.telvizo.user.userdb.dto.User();
        	newUser.setEmail(user.getEmail());
        	newUser.setEnabled(user.isEnabled());
        	newUser.setFax(user.getFax());
        	newUser.setFirstName(user.getFirstName());
        	newUser.setNotes(user.getNotes());
        	newUser.setPassword(user.getPassword());
        	newUser.setPhone(user.getPhone());
        	newUser.setRegistrationDate(user.getRegistrationDate());    	
        	newUser.setSurname(user.getSurname());
        	newUser.setUserId(user.getUserId());
        	newUser.setUsername(user.getUsername());       
        }    	

        // On every non-null path the roles are replaced by a fresh list of database roles, one
        // RoleDAO lookup per role id in the bean, so user.getRoles() must not be null.
        List<org.telvizo.user.userdb.dto.Role> roles = new ArrayList<org.telvizo.user.userdb.dto.Role>();
		Iterator<org.telvizo.user.Role> it = user.getRoles().iterator();
		while (it.hasNext()) {
			org.telvizo.user.Role userRole = it.next(); 
			RoleDAO roleDAO = new RoleDAO();
	        org.telvizo.user.userdb.dto.Role role = roleDAO.findById(userRole.getRoleId(), getUserConnection());
			roles.add(role);
		}
    	newUser.setRoles(roles);
   		return newUser;    	
    }

	/**
	 * Returns the MD5 digest of the string's bytes as lowercase hex: 32 characters for the 16-byte
	 * digest. If MD5 is unavailable, the input comes back unchanged. Null input fails at getBytes.
	 */
	public String encrypt(String word) {
		
		String convertedString = word;
		
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(word.getBytes());
			byte[] encPasswordBytes = md.digest();
		    StringBuffer sb = new StringBuffer();

	        for (int i = 0; i < encPasswordBytes.length; i++) {
	            // Masking with 0xff turns the signed byte into a value from 0 to 255. Byte -1
	            // becomes 255 and prints as ff; without the mask, toHexString would print
	            // ffffffff.
	            String hex = Integer.toHexString(0xff & encPasswordBytes[i]);
	            // Single-digit values get a leading zero so each byte takes exactly two
	            // characters: byte 10 gives a, written as 0a.
	            if (hex.length() == 1) {
	                sb.append('0');
	            }
	            sb.append(hex);
	        }		
	        convertedString = sb.toString();
		} catch (NoSuchAlgorithmException ex) {
			ex.printStackTrace();
		}
	    return convertedString;
	}

	/**
	 * @see org.telvizo.user.business.UserService#findAll(boolean)
	 */
	public List<User> findAll(boolean enabled) throws BusinessException  {
		// The list finders below share one pattern: the DAO query runs on the current entity
		// manager and the DTO list is converted, with a null result becoming an empty list.
		return convertUsers(userDAO.findAll(enabled, getUserConnection()));
	}

	/**
	 * @see org.telvizo.user.business.UserService#findByFirstNameSurname(java.lang.String, java.lang.String, boolean)
	 */
	public List<User> findByFirstNameSurname(String firstName, String surname, boolean enabled) throws BusinessException {
		return convertUsers(userDAO.findByFirstNameSurname(firstName, surname, enabled, getUserConnection()));
	}

	/**
	 * @see org.telvizo.user.business.UserService#findByUsernamePassword(java.lang.String, java.lang.String, boolean)
	 */
	public User findByUsernamePassword(String username, String password, boolean enabled) 
		throws BusinessException {
		return convertUser(userDAO.findByUsernamePassword(username, password, enabled, getUserConnection()));
	}

	/**
	 * @see org.telvizo.user.business.UserService#findRegisteredUsers(boolean)
	 */
	public List<User> findRegisteredUsers(boolean enabled) throws BusinessException {
		return convertUsers(userDAO.findRegisteredUsers(enabled, getUserConnection()));
	}

	/**
	 * @see org.telvizo.user.business.UserService#findRegisteringUsers()
	 */
	public List<User> findRegisteringUsers() throws BusinessException {
		return convertUsers(userDAO.findRegisteringUsers(getUserConnection()));
	}

	/**
	 * @throws BusinessException 
	 * @see org.telvizo.user.business.UserService#isUserInRole(org.telvizo.user.User, org.telvizo.user.Role)
	 */
	public boolean isUserInRole(User user, org.telvizo.user.Role role) throws BusinessException {
		// Membership is decided by the List contains check, so it depends on Role's equals. It
		// uses the bean's own role list and makes no database lookup.
		if (user.getRoles().contains(role)) {
			return true;
		}
		return false;
	}

	/**
	 * @see org.telvizo.user.business.UserService#findByEmail(java.lang.String, boolean)
	 */
	public List<User> findByEmail(String email, boolean enabled) throws BusinessException {
		return convertUsers(userDAO.findByEmail(email, enabled, getUserConnection()));
	}

	/**
	 * @see org.telvizo.user.business.UserService#findByFirstName(java.lang.String, boolean)
	 */
	public List<User> findByFirstName(String firstName, boolean enabled) throws BusinessException {
		return convertUsers(userDAO.findByFirstName(firstName, enabled, getUserConnection()));
	}

	/**
	 * @see org.telvizo.user.business.UserService#findByFirstNameFirstLetter(java.lang.String, boolean)
	 */
	public List<User> findByFirstNameFirstLetter(String firstLetter, boolean enabled)
			throws BusinessException {
		return convertUsers(userDAO.findByFirstNameFirstLetter(firstLetter, enabled, getUserConnection()));
	}

	/**
	 * @see org.telvizo.user.business.UserService#findBySurname(java.lang.String, boolean)
	 */
	public List<User> findBySurname(String surname, boolean enabled) throws BusinessException {
		return convertUsers(userDAO.findBySurname(surname, enabled, getUserConnection()));
	}

	/**
	 * @see org.telvizo.user.business.UserService#findBySurnameFirstLetter(java.lang.String, boolean)
	 */
	public List<User> findBySurnameFirstLetter(String firstLetter, boolean enabled) 
		throws BusinessException {
		return convertUsers(userDAO.findBySurnameFirstLetter(firstLetter, enabled, getUserConnection()));
	}

	/**
	 * @see org.telvizo.user.business.UserService#findByUsername(java.lang.String, boolean)
	 */
	public User findByUsername(String username, boolean enabled) throws BusinessException {
		// A null DTO gives null. A NoResultException from the DAO is not caught here and reaches
		// the caller, as create expects.
		return convertUser(userDAO.findByUsername(username, enabled, getUserConnection()));
	}

	/**
	 * @see org.telvizo.user.business.UserService#findByUsernameFirstLetter(java.lang.String, boolean)
	 */
	public List<User> findByUsernameFirstLetter(String firstLetter, boolean enabled) 
		throws BusinessException {
		return convertUsers(userDAO.findByUsernameFirstLetter(firstLetter, enabled, getUserConnection()));
	}

	/**
	 * @see org.telvizo.user.business.UserService#findByWord(java.lang.String, boolean)
	 */
	public List<User> findByWord(String word, boolean enabled) throws BusinessException {
		return convertUsers(userDAO.findByWord(word, enabled, getUserConnection()));
	}
	
	/**
	 * 
	 * @see org.telvizo.user.business.UserService#register(org.telvizo.user.User)
	 */
	public User register(User user) throws BusinessException {
        if (user == null) {
            throw new IllegalArgumentException("Cannot register a null user");
        }
        
        // The registration date is set to the current time and the account is enabled, overriding
        // whatever the caller set.
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        user.setRegistrationDate(cal);
        user.setEnabled(true);
        RoleDAO roleDAO = new RoleDAO();
        // Default roles come straight from the DAO and are converted through a RoleServiceImpl on
        // the same storage, replacing any roles the bean had.
        List<Role> roles = roleDAO.findDefaultRoles(getUserConnection());
        
        RoleServiceImpl roleService = new RoleServiceImpl(getDataStorage());
        
        user.setRoles(roleService.convertRoles(roles));
		
        // Saving goes through update, so convertToUser finds the stored user by id or builds a new
        // DTO, and the roles are reloaded by id. The same bean, now changed, is returned.
        update(user);

        return user;
	}
	
	/**
	 * Create a new user
	 * @param user
	 */
	public void create(User user) throws BusinessException {
        if (user == null) {
            throw new IllegalArgumentException("Unable to create null user");
        }
        try {
        	// The username is looked up among both enabled and disabled users, so a name held by a
        	// disabled account still counts as taken. A NoResultException from the DAO means not
        	// found and is ignored.
        	if ((findByUsername(user.getUsername(), true) != null) || 
        			(findByUsername(user.getUsername(), false) != null)) { 
        		throw new BusinessException("Username already exists");
        	}
        }
        catch (NoResultException ex) {
        	
        }
        // The new DTO gets the scalar fields and id only; roles are not set here.
        org.telvizo.user.userdb.dto.User userUser = 
        	new org.telvizo.user.userdb.dto.User();
    	userUser.setEmail(user.getEmail());
    	userUser.setEnabled(user.isEnabled());
    	userUser.setFax(user.getFax());
    	userUser.setFirstName(user.getFirstName());
    	userUser.setNotes(user.getNotes());
    	userUser.setPassword(user.getPassword());
    	userUser.setPhone(user.getPhone());
    	userUser.setRegistrationDate(user.getRegistrationDate());    	
    	userUser.setSurname(user.getSurname());
    	userUser.setUserId(user.getUserId());
    	userUser.setUsername(user.getUsername());       

    	userDAO.create(userUser, getUserConnection());
	}

	public void update(User user) throws BusinessException {
        // Every scalar field except the id is copied onto the DTO from convertToUser, so a stored
        // user's values are replaced by the bean's. A null user fails at the first setter, since
        // convertToUser returns null.
        org.telvizo.user.userdb.dto.User dbUser = convertToUser(user);
		dbUser.setEmail(user.getEmail());
		dbUser.setEnabled(user.isEnabled());
		dbUser.setFax(user.getFax());
		dbUser.setFirstName(user.getFirstName());
		dbUser.setNotes(user.getNotes());
		dbUser.setPassword(user.getPassword());
		dbUser.setPhone(user.getPhone());
		dbUser.setSurname(user.getSurname());
    	dbUser.setRegistrationDate(user.getRegistrationDate());    	
		dbUser.setUsername(user.getUsername());
		userDAO.update(dbUser, getUserConnection());
	}

	public void delete(User user) throws BusinessException  {
		// The DAO receives the stored DTO found by id, or a new one if none exists, with its roles
		// reloaded from the bean.
		userDAO.delete(convertToUser(user), getUserConnection());

	}
	
	/**
	 * Find by id.
	 * 
	 * @param id
	 * @return
	 */
	public User findById(Long id) throws BusinessException  {
		return convertUser(userDAO.findById(id, getUserConnection()));
	}

	
}
