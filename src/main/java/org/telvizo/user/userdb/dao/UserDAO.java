/*
 * Builds and runs the JPQL queries on the user entity through the entity manager each caller
 * passes in. The DAO keeps no state of its own. Every finder starts from one base query,
 * optionally gets an equality test on the enabled flag, and binds its values as named parameters.
 * Single-user lookups by username take the first row or null, while findById insists on exactly
 * one row. The write methods persist, merge or remove. Update and delete also flush and clear the
 * context, so entities read before them are detached afterwards.
 */
package org.telvizo.user.userdb.dao;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.TypedQuery;

import org.telvizo.user.userdb.dto.User;

/**
 * Data access object of the users.
 */
public class UserDAO {

    /**
     * Only fixed condition text from this class is concatenated into the query; every caller value
     * goes in through a named parameter.
     */
    private TypedQuery<User> query(String condition, EntityManager em) {
        return em.createQuery("select u from User u where " + condition, User.class);
    }

    /**
     * Appends the enabled test after the caller's condition, so a finder returns only users whose
     * flag equals the argument, whether true or false.
     */
    private TypedQuery<User> query(String condition, boolean enabled, EntityManager em) {
        return query(condition + " and u.enabled = :enabled", em).setParameter("enabled", enabled);
    }

    private User first(TypedQuery<User> query) {
        // Limits the query to one row and answers null when it is empty, so a missing user gives
        // null instead of the NoResultException that getSingleResult would throw.
        List<User> users = query.setMaxResults(1).getResultList();
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * Finds the user by id.
     * @throws javax.persistence.NoResultException when none matches, a null id too.
     */
    public User findById(Long id, EntityManager em) {
        // getSingleResult throws NoResultException when nothing matches.
        return query("u.userId = :id", em).setParameter("id", id).getSingleResult();
    }

    public List<User> findAll(boolean enabled, EntityManager em) {
        // Uses the one-argument query because the enabled test is the whole condition here.
        return query("u.enabled = :enabled", em).setParameter("enabled", enabled).getResultList();
    }

    public List<User> findByFirstNameSurname(String firstName, String surname, boolean enabled, EntityManager em) {
        return query("u.firstName = :firstName and u.surname = :surname", enabled, em)
                .setParameter("firstName", firstName).setParameter("surname", surname).getResultList();
    }

    /**
     * Finds the user of that username, password and enabled flag, or null.
     */
    public User findByUsernamePassword(String username, String password, boolean enabled, EntityManager em) {
        // Both the username and the password must match, and the password is compared as stored,
        // so callers pass the digest; a disabled user is not found when true is passed.
        return first(query("u.username = :username and u.password = :password", enabled, em)
                .setParameter("username", username).setParameter("password", password));
    }

    public List<User> findRegisteredUsers(boolean enabled, EntityManager em) {
        return query("u.registrationDate is not null", enabled, em).getResultList();
    }

    public List<User> findRegisteringUsers(EntityManager em) {
        // No enabled filter here, so both enabled and disabled users with a null date come back.
        return query("u.registrationDate is null", em).getResultList();
    }

    public List<User> findByEmail(String email, boolean enabled, EntityManager em) {
        return query("u.email = :email", enabled, em).setParameter("email", email).getResultList();
    }

    public List<User> findByFirstName(String firstName, boolean enabled, EntityManager em) {
        return query("u.firstName = :firstName", enabled, em).setParameter("firstName", firstName).getResultList();
    }

    public List<User> findByFirstNameFirstLetter(String firstLetter, boolean enabled, EntityManager em) {
        // Matches by prefix: "Zq" becomes the pattern "Zq%". A % or _ in the argument acts as a
        // wildcard.
        return query("u.firstName like :letter", enabled, em).setParameter("letter", firstLetter + "%").getResultList();
    }

    public List<User> findBySurname(String surname, boolean enabled, EntityManager em) {
        return query("u.surname = :surname", enabled, em).setParameter("surname", surname).getResultList();
    }

    public List<User> findBySurnameFirstLetter(String firstLetter, boolean enabled, EntityManager em) {
        return query("u.surname like :letter", enabled, em).setParameter("letter", firstLetter + "%").getResultList();
    }

    /**
     * Finds the user of that username and enabled flag, or null.
     */
    public User findByUsername(String username, boolean enabled, EntityManager em) {
        return first(query("u.username = :username", enabled, em).setParameter("username", username));
    }

    public List<User> findByUsernameFirstLetter(String firstLetter, boolean enabled, EntityManager em) {
        return query("u.username like :letter", enabled, em).setParameter("letter", firstLetter + "%").getResultList();
    }

    /**
     * Finds the users whose username, first name, surname or email holds the word.
     */
    public List<User> findByWord(String word, boolean enabled, EntityManager em) {
        // The single :word parameter is bound once and used in all four tests. For example, "qOf"
        // becomes "%qOf%" and matches any of the four fields that contains it.
        return query("(u.username like :word or u.firstName like :word or u.surname like :word or u.email like :word)",
                enabled, em).setParameter("word", "%" + word + "%").getResultList();
    }

    public void create(User user, EntityManager em) {
        em.persist(user);
    }

    /**
     * Saves the user and its roles, then clears the persistence context so that
     * the roles read afterwards hold their users as saved.
     */
    public void update(User user, EntityManager em) {
        // merge copies the state of the given user onto a managed instance, so the argument itself
        // does not have to be managed.
        em.merge(user);
        // Flushing sends the SQL now, so a database error surfaces during this call rather than at
        // commit.
        em.flush();
        em.clear();
    }

    public void delete(User user, EntityManager em) {
        // JPA's remove accepts only a managed entity, so the user must come from this entity
        // manager's current persistence context.
        em.remove(user);
        // Flush and clear run after the removal, so instances read before this call are detached
        // afterwards.
        em.flush();
        em.clear();
    }
}
