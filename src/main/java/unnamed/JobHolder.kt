/*
 * Holds one ListHead, fixed at construction, under the name job.
 */
package unnamed

class JobHolder(val job: ListHead)
