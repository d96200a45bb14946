package org.telvizo.user.userdb.dao;

import java.util.List;

import javax.persistence.EntityManager;

import org.telvizo.user.userdb.dto.Role;
import org.telvizo.user.userdb.dto.User;

/**
 * Data access object of the roles.
 */
public class RoleDAO {

    /**
     * Finds the role by id.
     * @throws javax.persistence.NoResultException when none matches, a null id too.
     */
    public Role findById(Long id, EntityManager em) {
        return em.createQuery("select r from Role r where r.roleId = :id", Role.class)
                .setParameter("id", id).getSingleResult();
    }

    public List<Role> findAll(EntityManager em) {
        return em.createQuery("select r from Role r", Role.class).getResultList();
    }

    /**
     * Finds the role of that name.
     * @throws javax.persistence.NoResultException when none matches.
     */
    public Role findByRole(String role, EntityManager em) {
        // More than one role of that name makes getSingleResult throw NonUniqueResultException.
        return em.createQuery("select r from Role r where r.role = :role", Role.class)
                .setParameter("role", role).getSingleResult();
    }

    public List<Role> findByUser(User user, EntityManager em) {
        // Goes through the user's roles by id; a user with a null id matches no row and gives an
        // empty list.
        return em.createQuery("select r from User u join u.roles r where u.userId = :id", Role.class)
                .setParameter("id", user.getUserId()).getResultList();
    }

    public List<Role> findDefaultRoles(EntityManager em) {
        // Empty list when no role is a default.
        return em.createQuery("select r from Role r where r.defaultRole = true", Role.class).getResultList();
    }

    public void create(Role role, EntityManager em) {
        // The role given becomes managed, and its id is generated for it.
        em.persist(role);
    }

    /**
     * Saves the role and its users, then clears the persistence context so that
     * the users read afterwards hold their roles as saved.
     */
    public void update(Role role, EntityManager em) {
        em.merge(role);
        em.flush();
        em.clear();
    }

    public void delete(Role role, EntityManager em) {
        // remove takes only a managed role, so a detached one must be read in this context first.
        em.remove(role);
        em.flush();
        em.clear();
    }
}
