/*
 * Supplies the default pool, a secondary pool or a pool chosen by number.
 */
package app.share;

interface TaskPoolProvider {
	TaskPool getDefaultPool();

	TaskPool getPool(int num);

	TaskPool getSecondaryPool();
}
