package org.telvizo.user.business;

import java.util.List;

import org.telvizo.business.exception.BusinessException;
import org.telvizo.user.Role;
import org.telvizo.user.User;

/**
 * Service to create, register, find, update and delete users.
 */
public interface UserService extends BaseService {

    /**
     * Returns the MD5 digest of the word in lower-case hex.
     */
    String encrypt(String word);

    /**
     * Finds the users with the given enabled flag.
     */
    List<User> findAll(boolean enabled) throws BusinessException;

    /**
     * Finds the users by first name and surname.
     */
    List<User> findByFirstNameSurname(String firstName, String surname, boolean enabled) throws BusinessException;

    /**
     * Finds the user of that username and password, or null.
     */
    User findByUsernamePassword(String username, String password, boolean enabled) throws BusinessException;

    /**
     * Finds the users with a registration date.
     */
    List<User> findRegisteredUsers(boolean enabled) throws BusinessException;

    /**
     * Finds the users with no registration date yet.
     */
    List<User> findRegisteringUsers() throws BusinessException;

    /**
     * Tells whether the user holds the role.
     */
    boolean isUserInRole(User user, Role role) throws BusinessException;

    /**
     * Finds the users by email.
     */
    List<User> findByEmail(String email, boolean enabled) throws BusinessException;

    /**
     * Finds the users by first name.
     */
    List<User> findByFirstName(String firstName, boolean enabled) throws BusinessException;

    /**
     * Finds the users whose first name starts with the letters.
     */
    List<User> findByFirstNameFirstLetter(String firstLetter, boolean enabled) throws BusinessException;

    /**
     * Finds the users by surname.
     */
    List<User> findBySurname(String surname, boolean enabled) throws BusinessException;

    /**
     * Finds the users whose surname starts with the letters.
     */
    List<User> findBySurnameFirstLetter(String firstLetter, boolean enabled) throws BusinessException;

    /**
     * Finds the user of that username and enabled flag, or null.
     */
    User findByUsername(String username, boolean enabled) throws BusinessException;

    /**
     * Finds the users whose username starts with the letters.
     */
    List<User> findByUsernameFirstLetter(String firstLetter, boolean enabled) throws BusinessException;

    /**
     * Finds the users whose username, first name, surname or email holds the word.
     */
    List<User> findByWord(String word, boolean enabled) throws BusinessException;

    /**
     * Registers the user: dates, enables and gives it the default roles.
     */
    User register(User user) throws BusinessException;

    /**
     * Creates a new user.
     */
    void create(User user) throws BusinessException;

    /**
     * Saves the user and its roles.
     */
    void update(User user) throws BusinessException;

    /**
     * Deletes the user.
     */
    void delete(User user) throws BusinessException;

    /**
     * Finds the user by id.
     */
    User findById(Long id) throws BusinessException;
}
